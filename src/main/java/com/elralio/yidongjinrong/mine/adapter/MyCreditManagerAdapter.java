/*
 * Binds saved credit managers to swipeable list rows that show name, office, score, an optional
 * crown and a rounded avatar. Each row has a cancel button that hands the manager's collectId and
 * position to MyCreditManagerActivity.CollectCancel. generateView caches child views in a
 * ViewHolder tag, and fillValues reads that tag back to bind. Avatars are read from a disk cache
 * under StaticField.AVATAR_PATH, keyed by the URL's last path segment. On a miss the row shows a
 * placeholder, AppUtils.saveBitmap is asked to store the image, and the file is read again after a
 * delay.
 */
package com.elralio.yidongjinrong.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.common.swipe.SwipeLayout;
import com.elralio.yidongjinrong.common.swipe.adapters.BaseSwipeAdapter;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.StaticField;
import com.elralio.yidongjinrong.mine.activity.MyCreditManagerActivity;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.bean.ManagerListResult;

import java.io.IOException;
import java.util.List;

/**
 * 我的信贷经理适配器
 * 
 */
public class MyCreditManagerAdapter extends BaseSwipeAdapter {

	private Context context;
	private List<ManagerListResult.ManagerList> list;
	private Activity ac;

	public MyCreditManagerAdapter(Context context,
			List<ManagerListResult.ManagerList> list, Activity ac) {
		this.context = context;
		this.list = list;
		this.ac = ac;
	}

	public void update(List<ManagerListResult.ManagerList> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {

		View convertView = LayoutInflater.from(context).inflate(
				R.layout.ac_star_credit_manager_item, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.img_credit_head_portrait=(ImageView) convertView.findViewById(R.id.img_credit_head_portrait);
		viewHolder.img_isStar=(ImageView) convertView.findViewById(R.id.img_isStar);
		viewHolder.tv_credit_name=(TextView) convertView.findViewById(R.id.tv_credit_name);
		viewHolder.tv_credit_jobs=(TextView) convertView.findViewById(R.id.tv_credit_jobs);
		viewHolder.tv_credit_points=(TextView) convertView.findViewById(R.id.tv_credit_points);
		viewHolder.btn_invitation=(TextView) convertView.findViewById(R.id.btn_invitation);
		viewHolder.tv_collect_top=(TextView) convertView.findViewById(R.id.tv_collect_top);
		viewHolder.swipe=(SwipeLayout) convertView.findViewById(R.id.swipe);
		convertView.setTag(viewHolder);
		return convertView;
	}
	@Override
	public void fillValues(final int position, View convertView) {
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		ManagerListResult.ManagerList item = (ManagerListResult.ManagerList) getItem(position);
		if (item != null) {
			// Closes the swipe layout so a recycled row left open for an earlier manager starts
			// out closed.
			viewHolder.swipe.close(false, true);
			viewHolder.tv_credit_name.setText(list.get(position).userName);
			viewHolder.tv_credit_jobs.setText(list.get(position).officeName);
			// An empty or null score shows as "0".
			viewHolder.tv_credit_points.setText(!TextUtils.isEmpty(list.get(position).score)?list.get(position).score:"0");
			// Marks the row's manager, so a delayed avatar read for an earlier manager skips the row.
			viewHolder.img_credit_head_portrait.setTag(item);
			// Rows with an empty photo skip the whole avatar block, so their ImageView keeps what
			// the recycled row last showed.
			if (!TextUtils.isEmpty(list.get(position).photo)) {
				
		    	// The URL strips a fixed path segment from photo, prefixes ApiType.url and turns
		    	// backslashes into slashes; photo "/img\a.png" gives ApiType.url + "/img/a.png"
		    	// and the cache file name "a.png".
		    	final String photoPath = list.get(position).photo.replaceAll("/jeesite","");
		    	final String url=(ApiType.url + photoPath).replaceAll("\\\\", "/");
		    	String fileName = url.substring(url.lastIndexOf("/") + 1);
		    	// A non-null result means a cached copy exists, and the miss branch below is
		    	// skipped.
		    	Bitmap cachedBitmap = AppUtils.getDiskBitmap(StaticField.AVATAR_PATH+"/"+fileName);// 读取缓存头像
		    	if(cachedBitmap==null){
		    		// The placeholder goes on the background, so once the background is cleared
		    		// the image set by setImageBitmap stands alone.
		    		viewHolder.img_credit_head_portrait.setBackgroundResource(R.drawable.no_picture);
		    		try {
						// An IOException from the save is only logged, and binding carries on.
						AppUtils.saveBitmap(ac, url, R.drawable.no_picture, 0);
					} catch (IOException e) {
						e.printStackTrace();
					};// 保存缓存到文件
					// The Handler is bound to the thread running fillValues, the UI thread, so
					// run() may update the ImageView, unless the row now shows another manager.
					new Handler().postDelayed(new Runnable(){   
					    public void run() {   
					    	if (viewHolder.img_credit_head_portrait.getTag() != item) {
					    		return;
					    	}
					    	// Re-reads the file by the same name 1500 ms later, rounds it with
					    	// toRoundCorner and clears the placeholder background before showing
					    	// it.
					    	String fileName = url.substring(url.lastIndexOf("/") + 1);
					    	Bitmap cachedBitmap = AppUtils.getDiskBitmap(StaticField.AVATAR_PATH+"/"+fileName);// 读取缓存头像
					    	Bitmap logo = AppUtils.toRoundCorner(cachedBitmap, 350);
					    	viewHolder.img_credit_head_portrait
								.setBackgroundDrawable(null);
					    	viewHolder.img_credit_head_portrait.setImageBitmap(logo);
					    } 
					    }, 1500); 
		    	}
		    	// Shows the disk copy rounded and clears the background, so no placeholder from an
		    	// earlier bind sits behind it.
		    	Bitmap logo = AppUtils.toRoundCorner(cachedBitmap, 350);
		    	viewHolder.img_credit_head_portrait.setBackgroundDrawable(null);
		    	viewHolder.img_credit_head_portrait.setImageBitmap(logo);
				
			}
			// A null isStar leaves the crown view as the recycled row had it; true sets the crown
			// and false clears it.
			if (list.get(position).isStar!=null) {
				if (list.get(position).isStar) {
					viewHolder.img_isStar.setBackgroundResource(R.drawable.huangguan);
				}else {
					viewHolder.img_isStar.setBackgroundDrawable(null);
				}
			}
			// The invite button is hidden on every bind, so this list never offers invitations.
			viewHolder.btn_invitation.setVisibility(View.GONE);
			viewHolder.tv_collect_top.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The cancel is handled only when the host is a MyCreditManagerActivity; under
					// any other activity the click does nothing.
					if(ac instanceof MyCreditManagerActivity){
						((MyCreditManagerActivity)ac).CollectCancel(list.get(position).collectId,position);
					}
				}
			});
		}
	}


	class ViewHolder {
		public ImageView img_credit_head_portrait;
		public ImageView img_isStar;
		public TextView tv_credit_name;
		public TextView tv_credit_jobs;
		public TextView tv_credit_points;
		public TextView btn_invitation;
		public TextView tv_collect_top;
		public SwipeLayout swipe;
	}
}
