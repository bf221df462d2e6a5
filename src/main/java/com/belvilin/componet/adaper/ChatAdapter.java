/*
 * Builds one chat row per LivingChatMsgModel for a ListView. Messages whose content id is the
 * logged-in user's id use chat_right_listitem, and all others use chat_left_listitem. Messages of
 * type "F" are rendered as HTML with an image that imgGetter resolves from R.drawable.ic_flower.
 * Other messages show their plain text.
 */
package com.belvilin.componet.adaper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.app.core.XSApplication;
import com.belvilin.app.core.chat.model.LivingChatMsgModel;
import com.belvilin.utils.TimeUtil;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
    private List<LivingChatMsgModel> livingChatMsgModels;
    protected LayoutInflater mInflater;
    private Context context;
    /**
     * Parses the img src as an integer resource id, so a non-numeric src makes Integer.parseInt
     * throw NumberFormatException. Bounds are set to the intrinsic size because Html.fromHtml
     * needs bounds before it can draw the image.
     */
    Html.ImageGetter imgGetter=new Html.ImageGetter() {

        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            int drawableId = Integer.parseInt(source);
            drawable = context.getResources().getDrawable(drawableId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    public ChatAdapter(Context context, List<LivingChatMsgModel> livingChatMsgModels) {
        this.livingChatMsgModels = livingChatMsgModels;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return livingChatMsgModels.size();
    }

    @Override
    public Object getItem(int i) {
        return livingChatMsgModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        LivingChatMsgModel livingChatMsgModel = livingChatMsgModels.get(i);
        View v = null;
        // viewType is 1 when the id in the message content equals the logged-in user's id, which
        // picks the right-hand layout. Any other id gives 0 and the left layout. Example: content
        // id 42 and user id 42 give 1.
        int viewType = (livingChatMsgModel.getContent().getId() == XSApplication.getInstance().getAccount().getUserModel().getId() ? 1 : 0);
        if (viewType == 0) {
            v = mInflater.inflate(R.layout.chat_left_listitem, null, false);
        } else {
            v = mInflater.inflate(R.layout.chat_right_listitem, null, false);
        }
        TextView tvName = v.findViewById(R.id.tvName);
        TextView tvTime = v.findViewById(R.id.tvTime);
        TextView tvContent = v.findViewById(R.id.tvContent);


        if (livingChatMsgModel != null) {
            tvName.setText(livingChatMsgModel.getContent().getName());
            tvTime.setText(TimeUtil.getHhMm(livingChatMsgModel.getDate()));
            if (livingChatMsgModel.getType().equals("F")) {
                // the img src is a drawable resource id, resolved by imgGetter
                String targetUsername = livingChatMsgModel.getContent().getTargetUsername();
                // A null target name is written as the literal text null. Other names are
                // HTML-escaped, so a character such as < in a name cannot become markup.
                String html =   "给 "+(targetUsername == null ? "null" : TextUtils.htmlEncode(targetUsername))+ " 送了 " + "<img src=\"" + R.drawable.ic_flower + "\"/>";
                CharSequence charSequence = Html.fromHtml(html, imgGetter, null);
                tvContent.setText(charSequence);
            } else {
                tvContent.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tvContent.setText(livingChatMsgModel.getContent().getMessage());
            }
        }
        return v;
    }
}
