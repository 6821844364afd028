package com.evveza.adreader.view.ReaderPage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evveza.adreader.model.BookShelfItem;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreaderwp.R;

import app.landevex.BookCoverCache;

public class BookCoverForReader extends RelativeLayout {

    public BookCoverForReader(Context context) {
        super(context);
    }

    /**
     * Child views are looked up on every call rather than cached, so the method can be called
     * again to re-theme the page.
     */
    public void bindBookItem(BookShelfItem book, int bgColor, int textColor, int currentChapter, boolean isdoorTheme, boolean isNightMode) {
        try {
            TextView name = (TextView) this.findViewById(R.id.tv_bookname),
                    author = (TextView) this.findViewById(R.id.tv_author),
                    copyright = (TextView) this.findViewById(R.id.tv_copyright),
                    statement = (TextView) this.findViewById(R.id.tv_statement);
            name.setTextColor(textColor);
            author.setTextColor(textColor);
            copyright.setTextColor(textColor);
            statement.setTextColor(textColor);
            ImageView cover = (ImageView) this.findViewById(R.id.iv_cover);
            String coverPath = BookCoverCache.getCoverPath(getContext(), book.getBookId());
            // BitmapFactory.decodeFile returns null when the file is missing or undecodable, which
            // leaves the ImageView empty.
            cover.setImageBitmap(BitmapFactory.decodeFile(coverPath));
            name.setText(book.getBookName());
            author.setText(book.getAuthor());
            final RelativeLayout rl_root = (RelativeLayout) this.findViewById(R.id.rl_root);
            RelativeLayout rl_cover_bg = (RelativeLayout) this.findViewById(R.id.rl_cover_bg);//背景
            // The door theme uses fixed drawables and a faint 0.3 alpha. bgColor is ignored here.
            if (isdoorTheme) {
                rl_root.setBackgroundResource(R.drawable.parchment);
                rl_cover_bg.setBackgroundResource(R.drawable.cover_bg2);
                rl_cover_bg.setAlpha(0.3f);
            } else {
                // Alpha is reset to 1 because an earlier door-theme bind may have left it at 0.3.
                rl_cover_bg.setAlpha(1f);
                rl_root.setBackgroundColor(bgColor);
                String colorInfo = ReaderUtils.intToHex(bgColor, getContext());
                DebugLog.logDebugDefault("colorInfo:"+colorInfo);
                // The colour's hex string is matched against four known eight-digit ARGB strings.
                // A colour that matches none keeps whatever cover background was set before.
                switch (colorInfo) {
                    case "ffceead3":
                        rl_cover_bg.setBackgroundResource(R.drawable.cover_bg1);
                        break;
                    case "fff5f5f5":
                        rl_cover_bg.setBackgroundResource(R.drawable.cover_bg3);
                        break;
                    case "fff4e1e7":
                        rl_cover_bg.setBackgroundResource(R.drawable.cover_bg4);
                        break;
                    case "ff393431":
                        rl_cover_bg.setBackgroundResource(R.drawable.cover_bg5);
                        break;
                }
            }
            View maskIcon = findViewById(R.id.mask_icon); //显示或者隐藏
            View maskCover = findViewById(R.id.mask_cover); //显示或者隐藏
            // This runs after the theme branch, so in night mode the night cover background
            // replaces any choice made above.
            if(isNightMode){
                maskIcon.setVisibility(VISIBLE);
                maskCover.setVisibility(VISIBLE);
                rl_cover_bg.setBackgroundResource(R.drawable.cover_bg_night);
            }else {
                maskIcon.setVisibility(GONE);
                maskCover.setVisibility(GONE);
            }
            String copyrightValue = book.getCopyrightName();
            if (copyrightValue == null || copyrightValue.length() <= 0) {
                this.findViewById(R.id.rl_icon).setVisibility(GONE);
                this.findViewById(R.id.rl_copyright).setVisibility(GONE);
            } else {
                copyright.setText("本作品由" + copyrightValue + "授权客户端版权与发行");
            }
        } catch (Exception e) {
            // Printing instead of rethrowing keeps a missing view or a null field from crashing
            // the reader page.
            e.printStackTrace();
        }
    }

    public BookCoverForReader(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with this as its parent and attached, so findViewById on this
        // view reaches the children.
        inflater.inflate(R.layout.book_cover_for_reader, this);
    }

}
