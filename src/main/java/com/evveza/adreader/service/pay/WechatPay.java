/*
 * Hands payment and contract-signing requests to the WeChat SDK. Each method decodes the caller's
 * JSON into a bean, creates an IWXAPI for the bean's app id and sends one request. No reply is
 * handled in this class.
 */
package com.evveza.adreader.service.pay;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evveza.adreader.bean.pay.MonthlyPaymentBean;
import com.evveza.adreader.bean.pay.WechatPayBean;
import com.evveza.adreader.util.ReaderUtils;

import java.util.HashMap;

public class WechatPay {

    public static void launchContractSign(Context mContext, String data){
        try {

            // If WeChat is reported absent, a toast appears only for an Activity context, and no
            // request is sent.
            boolean isAppPackageName = ReaderUtils.isLauncherPackage(mContext,"com.tencent.mm");
            if (!isAppPackageName){
                if (mContext instanceof Activity){
                    ((Activity) mContext).runOnUiThread(() -> Toast.makeText(mContext, "您的手机未安装微信", Toast.LENGTH_LONG).show());
                }
                return;
            }
            // The JSON supplies the app id and the pre_entrustweb_id, which becomes the only query
            // entry of the business webview request.
            MonthlyPaymentBean mpBean = new Gson().fromJson(data, MonthlyPaymentBean.class);

            IWXAPI iwxapi = WXAPIFactory.createWXAPI(mContext, mpBean.getAppid());
            WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
            req.businessType = 12;

            HashMap<String, String> queryInfo = new HashMap<>();
            queryInfo.put("pre_entrustweb_id", mpBean.getPre_entrustweb_id());
            req.queryInfo = queryInfo;
            iwxapi.sendReq(req);
        }catch (Exception e){
            // Any exception, such as malformed JSON, is only printed.
            e.printStackTrace();
        }
    }


    /**
     * extData 代表付款时跳转，不同参数标志（标记是否来自购买及是否自动购买）
     */
    public static void pay(Context cont, String data, boolean fromBuy, boolean autoBuy, PayCallback callBack){
        try {
            WechatPayBean bean = new Gson().fromJson(data, WechatPayBean.class);
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(cont, bean.getAppid());
            PayReq req = new PayReq();
            req.appId = bean.getAppid();
            req.partnerId = bean.getPartnerid();
            req.prepayId = bean.getPrepayid();
            req.nonceStr = bean.getNoncestr();
            req.timeStamp = bean.getTimestamp();
            req.packageValue = bean.getPackageX();
            req.sign = bean.getSign();//数据签名
            // extData encodes the two flags: fromBuy without autoBuy gives 1, fromBuy with autoBuy
            // gives 2, and neither flag gives 0. autoBuy alone leaves it empty.
            String extData = "";
            if(fromBuy){
                if(!autoBuy){
                    extData = "1";
                }else {
                    extData = "2";
                }
            }else {
                if(autoBuy){
                    // extData 保持为空字符串
                }else {
                    extData = "0";
                }
            }
            req.extData = extData;
            iwxapi.sendReq(req);
        }catch (Exception e){
            // A failure while decoding or sending the request is logged and also shown to the user
            // in a short toast.
            ReaderUtils.logInfo("PAY_GET","异常："+e.getMessage());
            Toast.makeText(cont,"异常："+e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }


}
