/*
 * Fills rows of an evaluation list through QuickAdapter's convert callback, showing the reviewer's
 * name, time, avatar and three star ratings. The comment text first goes through handler, which
 * finds bracketed image tokens and overlays each with an ImageSpan built from a bitmap in the
 * app's assets.
 */
package com.prirara.application.lazytask.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prirara.application.framework.base.BaseAdapterHelper;
import com.prirara.application.framework.base.QuickAdapter;
import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.base.BaseApplication;
import com.prirara.application.lazytask.bean.EvaluationBean;
import com.prirara.application.lazytask.util.internet.MyHttp;
import com.prirara.application.lazytask.widget.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EvaluationListAdapter extends QuickAdapter<EvaluationBean> {
    
    public EvaluationListAdapter(Context context, int layoutResId){
    	super(context, layoutResId);
    }

	@Override
	protected void convert(BaseAdapterHelper helper, EvaluationBean item) {
		TextView name = helper.getView(R.id.txt_nickname);
		TextView time = helper.getView(R.id.item_eva_time);
		TextView content = helper.getView(R.id.txt_evaluation);
		BezelImageView header = helper.getView(R.id.img_header);
		RatingBar speedBar = helper.getView(R.id.rb_information_speed);
		RatingBar attitudeBar = helper.getView(R.id.rb_information_attitude);
		RatingBar payBar = helper.getView(R.id.rb_information_pay);
		
		name.setText(item.getName());
		time.setText(item.getTime());
		content.setText(handler(item.getContent()));
		// The avatar URL is the server address plus "/" plus the stored icon path, so the path
		// must be relative.
		ImageLoader.getInstance().displayImage(MyHttp.SERVERS_ADD + "/" + item.getIconPath(), header, BaseApplication.displayImageOptions);
		speedBar.setRating((float)item.getSpeed());
		attitudeBar.setRating((float)item.getAttitude());
		payBar.setRating((float)item.getPay());
	}
	
	/**
	 * Returns the content as spannable text in which every match of the token pattern is covered
	 * by an image; text that doesn't match stays as plain characters.
	 */
	private SpannableStringBuilder handler(String content)
	{
		SpannableStringBuilder sb = new SpannableStringBuilder(content); // 字符串
		// Matches "[", then lowercase letters, then any single character (the dot is unescaped),
		// then "png]"; for example "[smile.png]" matches but "[Smile.png]" does not.
		String regex = "(\\[)([a-z]*)(.png\\])"; // 正则表达式，用来判断消息内是否有表情
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		
		while (m.find())
		{ // 如果有表情,则添加表情
			String tempText = m.group();
			// Strips one leading and one trailing bracket, so "[smile.png]" gives "smile.png",
			// which is looked up as face/png/smile.png.
			String png = tempText.substring("[".length(), tempText.length() - "]".length());
			try
			{

				InputStream in = context.getAssets().open("face/png/" + png);
				// The span covers the whole token, brackets included, so the image replaces it
				// visually.
				sb.setSpan(new ImageSpan(context, BitmapFactory
						.decodeStream(in)), m.start(),
						m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				in.close();

			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return sb;
	}
}
