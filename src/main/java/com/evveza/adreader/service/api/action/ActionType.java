package com.evveza.adreader.service.api.action;

/**
 * 用于枚举应用中关联的所有接口的类型
 *
 */
public enum ActionType {

    //获取章节内容
    downloadChapter,
    //获取章节内容(批量)
    downloadBatchChapter,
    //获取章节内容(批量,gzip)
    downloadBatchChapterGZIP,

    //获取书籍目录列表
    downloadChapterList,

    //检查书籍在服务端是否存在
    checkBookState,

    //获取置顶内置书
    getBuiltinBookNew,
    //获取书架同步(首页)
    ShelfBookPull,
    //登录
    login,
    //检查应用版本更新
    checkAppUpdate,
    //微信登录
    weChatLogin,
    //验证微信账号是否绑定
    userCheckBind,
    //获取VIP用户信息
    getVipInfo,
    //获取用户设置配置
    getUserReadConfig,
    //微信绑定
    weChatBind,
    //首页广告内容
    adContent,
    //首页广告内容列表
    adContentList,
    //上传检查书列表数据
    uploadBookId,
    //书架推荐阅读器
    bookShelfRecommend,
    //阅读结束页-书籍推荐
    chapterEndRecommend,
    //书架广告内容（Banner）
    bookShelfBanner,
    //书籍详情
    getBookDetail,
    //获取授权码（for open）
    getAuthCodeForOpen,
    //审计期登录注册埋点
    goPushRegister,
    //reportRewardAdNotify
    reportRewardAdNotify,
    //微信充值回执
    rechargeChecking,
    //书籍、目录、章节详情
    getBook,
    //完整书籍详情
    getBookDetailFull,
    //获取推荐书籍
    getBookRecommendList,
    //获取阅读任务配置
    getReadTaskConf,
    //阅读任务奖励
    addReadTaskTimer,
    //章节内观看全屏视频获取金币
    addFullScreenCoins,
    //章节内观看联盟广告视频获取金币
    addWblAdCoins,
    //设置性别接口
    updateSex,
    //断章操作变量】第一次添加书籍(日志)
    firstBook,
    //APP配置信息
    getAppInfo,


    //更新云书架
    updateCloudyBook,
    //删除云书架
    deleteCloudyBook,


    //书城主页信息
    bookStoreMain,
    //书城频道切换列表
    bookStoreToggle,
    //书城频道模块数据
    bookStoreFeedModule,
    //书城模块点击统计
    bookStoreFeedClick,
    //书城频道榜单书籍列表
    bookStoreRankList,
    //书城推荐看过的人还在看
    bookStoreRecommend,
    //书城分类数据
    bookVaultCondition,
    //分类书籍列表
    bookVaultConditionSearch,
    //书城推荐(分类云集)
    bookStoreTreeBookByRankId,
    //新用户配置
    readNewUserConfig,
    //获取用户IP
    getUserIp,
    //获取现金红包抽取结果
    getCashRaffleResult,
    //获取现金红包活动配置
    getCashRaffleConfig,
    //获取签到奖励信息
    getSignInRewardVideo,

    //获取vip记录
    getVipRecordList,
    //充值记录接口
    getRechargeRecordList,
    //订阅记录
    getBookConsRecordList,
    //订阅章节记录
    getBookChapterConsRecordList,
    //个人中心入口信息
    getUrlPerson,
    //获取二级矩阵列表
    getMatrixList,
    //账号注销
    accountLogout,
    //上下滑动，读者行为上报
    turnPageActive,
    //书城-二级页推荐
    bookStorePageSignle,

    //---------------------------------- 统一登录 B --------------------------------------------------
    //获取手机验证码
    phoneCode,
    //云账号注册/登录（包含绑定第三方账号）
    phoneLogin,
    //绑定手机号码
    phoneBind,
    //qq登录登录
    qqLogin,
    /**
     * This constant has no descriptive comment of its own and sits inside the unified-login block
     * between qqLogin and searchAssociate. Java assigns ordinal values in declaration order, so
     * inserting, removing or reordering any constant here shifts ordinal() for every constant
     * after it. Any code that stores, sends or compares ordinals would then read different values.
     * Appending new constants at the end of the enum keeps the existing positions unchanged.
     */
    exchangeVip,
    //搜索联想
    searchAssociate,
    //搜索bar下词信息
    searchCondition,
    //关键字搜索书籍
    searchByKeyword,
    //统一登录微信注册登录
    umengPhoneLogin,
    //自动购买设置(开关)上传
    updateAutoBuy,
    //搜索主页展示和热搜列表
    searchIndex,
    //---------------------------------- 统一登录 E --------------------------------------------------
}
