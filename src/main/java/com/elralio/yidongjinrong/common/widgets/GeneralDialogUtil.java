/*
 * Builds and shows dialogs from four layouts. Each method inflates a layout, fills its text views
 * with the caller's strings, hands the view to a new GeneralDialog through CreateDialog, calls
 * show and returns the dialog so the caller can close it later. In showNotice,
 * showNoticeTwoButton1 and showNoticeTwoButton2, a null click listener is replaced by one that
 * only dismisses the dialog, while showNoticeTwoButton attaches its listeners as given. A caller's
 * own listener does not dismiss anything by itself, so it has to use the returned dialog.
 */
package com.elralio.yidongjinrong.common.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;

/**
 * GeneralDialogUtil, the facade of dialog, you can use 'GeneralDialogUtil' to deal with common dialogs, 
 * 
 */
public class GeneralDialogUtil {
	
	/**
	 * 应对相机提醒对话框
	 */
	public static GeneralDialog showNotice(Context context, String title, String photosStr, String cameraStr, String cancelStr, android.view.View.OnClickListener onClickListenerOne, android.view.View.OnClickListener onClickListenerTwo, android.view.View.OnClickListener onClickListenerThree){
		// The title, album, camera and cancel ids must all exist in dialog_photos_camera, because
		// findViewById returns null for a missing id and the following setText would then throw.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_photos_camera, null);
		final GeneralDialog dialog;
		TextView titletext = (TextView) view.findViewById(R.id.tv_hintInfo);
		titletext.setText(title);
		
		//打开相册
		TextView tv_photos = (TextView) view.findViewById(R.id.tv_photos);
		tv_photos.setText(photosStr);
		
		//打开相机
		TextView tv_camera = (TextView) view.findViewById(R.id.tv_camera);
		tv_camera.setText(cameraStr);
		
		//取消
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_cancel.setText(cancelStr);
		//返回dialog以便上层处理
		dialog = new GeneralDialog(context);
		dialog.CreateDialog(view);
		
		// Cancelable is fixed at false here, while the other three methods take it from the
		// caller.
		dialog.setCancelable(false);
		dialog.show();
		
		// The fallback listeners are attached after show and capture the final dialog variable. A
		// caller listener replaces the fallback, so closing the dialog is then up to the caller
		// through the returned dialog.
		if(onClickListenerOne == null){
			tv_photos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}else{
			tv_photos.setOnClickListener(onClickListenerOne);
		}
		
		if(onClickListenerTwo == null){
			tv_camera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}else{
			tv_camera.setOnClickListener(onClickListenerTwo);
		}
		
		if(onClickListenerThree == null){
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}else{
			tv_cancel.setOnClickListener(onClickListenerThree);
		}
		
		return dialog;
	}
	
	/**
	 * Listeners are bound before the dialog exists and exactly as passed, so a null listener gives
	 * a button with no dismiss fallback; cancelable comes from the caller.
	 */
	public static GeneralDialog showNoticeTwoButton(Context context, String noticeStr, String btnStrOne, String btnStrTwo, boolean cancelable, android.view.View.OnClickListener onClickListenerOne, android.view.View.OnClickListener onClickListenerTwo){
		
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
		
		TextView tv_dialog_message = (TextView) view.findViewById(R.id.tv_dialog_message);
		tv_dialog_message.setText(noticeStr);
		
		TextView tv_dialog_one = (TextView) view.findViewById(R.id.tv_dialog_one);
		tv_dialog_one.setText(btnStrOne);
		tv_dialog_one.setOnClickListener(onClickListenerOne);
		
		TextView tv_dialog_two = (TextView) view.findViewById(R.id.tv_dialog_two);
		tv_dialog_two.setText(btnStrTwo);
		tv_dialog_two.setOnClickListener(onClickListenerTwo);
		
		final GeneralDialog dialog = new GeneralDialog(context);
		dialog.CreateDialog(view);
		
		dialog.setCancelable(cancelable);
		
		dialog.show();
		
		return dialog;
	}
	
	/**
	 * Like showNoticeTwoButton, but with an optional push title above the message and a third
	 * clickable view, tv_colse, whose null listener also falls back to a plain dismiss.
	 */
	public static GeneralDialog showNoticeTwoButton1(Context context,String pushStr, String noticeStr, String btnStrOne, String btnStrTwo, boolean cancelable, android.view.View.OnClickListener onClickListenerOne, android.view.View.OnClickListener onClickListenerTwo , android.view.View.OnClickListener onClickListenerColse){
		
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_login_message, null);
		
		
		final TextView tv_push_title = (TextView) view.findViewById(R.id.tv_push_title);
		// TextUtils.isEmpty is true for both null and an empty string, so either one hides the
		// title with GONE, which also drops its space from the layout.
		if(!TextUtils.isEmpty(pushStr)){
			tv_push_title.setVisibility(View.VISIBLE);
			tv_push_title.setText(pushStr);
		}else{
			tv_push_title.setVisibility(View.GONE);
		}
		
		
		
		TextView tv_colse = (TextView) view.findViewById(R.id.tv_colse);
		TextView tv_dialog_message = (TextView) view.findViewById(R.id.tv_dialog_message);
		tv_dialog_message.setText(noticeStr);
		
		TextView tv_dialog_one = (TextView) view.findViewById(R.id.tv_dialog_one);
		tv_dialog_one.setText(btnStrOne);
		
		
		TextView tv_dialog_two = (TextView) view.findViewById(R.id.tv_dialog_two);
		tv_dialog_two.setText(btnStrTwo);
		
		final GeneralDialog dialog = new GeneralDialog(context);
		dialog.CreateDialog(view);
		
		dialog.setCancelable(cancelable);
		
		dialog.show();
		
		// Each of the three listeners is checked on its own, so a caller may pass only some of
		// them and let the rest just dismiss.
		if(onClickListenerOne == null){
			tv_dialog_one.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
		}else{
			tv_dialog_one.setOnClickListener(onClickListenerOne);
		}
		
		if(onClickListenerTwo == null){
			tv_dialog_two.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
		}else{
			tv_dialog_two.setOnClickListener(onClickListenerTwo);
		}
		
		if(onClickListenerColse == null){
			tv_colse.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
		}else{
			tv_colse.setOnClickListener(onClickListenerColse);
		}
		
		return dialog;
	}
	
	/**
	 * Like showNoticeTwoButton1 without the title and close view, plus an image whose background
	 * is set from the drawable resource id img.
	 */
	public static GeneralDialog showNoticeTwoButton2(Context context,int img ,String noticeStr, String btnStrOne, String btnStrTwo, boolean cancelable, android.view.View.OnClickListener onClickListenerOne, android.view.View.OnClickListener onClickListenerTwo ){
		
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_location_message, null);
		
		ImageView iv_location = (ImageView) view.findViewById(R.id.img_location_dialog);
		// Only a positive id is applied; 0 or a negative value clears the background instead, so 0
		// means no image.
		if(img>0){
			iv_location.setBackgroundResource(img);
		}else{
			iv_location.setBackgroundDrawable(null);
		}
		
		TextView tv_dialog_message = (TextView) view.findViewById(R.id.tv_dialog_message);
		tv_dialog_message.setText(noticeStr);
		
		TextView tv_dialog_one = (TextView) view.findViewById(R.id.tv_dialog_one);
		tv_dialog_one.setText(btnStrOne);
		
		
		TextView tv_dialog_two = (TextView) view.findViewById(R.id.tv_dialog_two);
		tv_dialog_two.setText(btnStrTwo);
		
		final GeneralDialog dialog = new GeneralDialog(context);
		dialog.CreateDialog(view);
		
		dialog.setCancelable(cancelable);
		
		dialog.show();
		
		if(onClickListenerOne == null){
			tv_dialog_one.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
		}else{
			tv_dialog_one.setOnClickListener(onClickListenerOne);
		}
		
		if(onClickListenerTwo == null){
			tv_dialog_two.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
		}else{
			tv_dialog_two.setOnClickListener(onClickListenerTwo);
		}
		

		return dialog;
	}
	
	
	
}
