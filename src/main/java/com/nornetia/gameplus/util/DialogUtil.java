package com.nornetia.gameplus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * <p>
 * Description: 弹出框辅助工具类, 封装弹出框的相关操作
 * </p>
 */

public class DialogUtil {

	/**
	 * 列表对话框
	 * 
	 * @param activity
	 * @param iconId
	 * @param title
	 * @param items
	 * @param callback
	 * @return
	 */
	public static Dialog openListDialog(Activity activity, int iconId, String title, String[] items,
			DialogInterface.OnClickListener callback) {
		Dialog dialog = new AlertDialog.Builder(activity).setIcon(iconId).setTitle(title).setItems(items, callback)
				.create();
		return dialog;
	}

	/**
	 * 文字对话框
	 * 
	 * @param activity
	 * @param iconId
	 * @param title
	 * @param msg
	 * @param positiveBtnTxt
	 * @param negativeBtnTxt
	 * @param positiveCallback
	 * @param negativeCallback
	 * @return
	 */
	public static Dialog openLongMsgDialog(Activity activity, int iconId, String title, String msg,
			String positiveBtnTxt, String negativeBtnTxt, DialogInterface.OnClickListener positiveCallback,
			DialogInterface.OnClickListener negativeCallback) {
		Dialog dialog = new AlertDialog.Builder(activity).setIcon(iconId).setTitle(title).setMessage(msg)
				.setPositiveButton(positiveBtnTxt, positiveCallback).setNegativeButton(negativeBtnTxt, negativeCallback)
				.create();
		return dialog;
	}

	/**
	 * 文字对话框
	 * 
	 * @param activity
	 * @param iconId
	 * @param titleId
	 * @param positiveBtnTxtId
	 * @param negativeBtnTxtId
	 * @param positiveCallback
	 * @param negativeCallback
	 * @return
	 */
	public static Dialog openMsgDialog(Activity activity, int iconId, int titleId, int positiveBtnTxtId,
			int negativeBtnTxtId, DialogInterface.OnClickListener positiveCallback,
			DialogInterface.OnClickListener negativeCallback) {
		Dialog dialog = new AlertDialog.Builder(activity).setIcon(iconId).setTitle(titleId)
				.setPositiveButton(positiveBtnTxtId, positiveCallback).setNegativeButton(negativeBtnTxtId, negativeCallback)
				.create();
		return dialog;
	}

	/**
	 * 文字dialog
	 * 
	 * @param activity
	 * @param iconId
	 * @param titleId
	 * @param positiveBtnTxtId
	 * @param positiveCallback
	 * @return
	 */
	public static Dialog openMsgDialog(Activity activity, int iconId, int titleId, int positiveBtnTxtId,
			DialogInterface.OnClickListener positiveCallback) {
		Dialog dialog = new AlertDialog.Builder(activity).setIcon(iconId).setTitle(titleId)
				.setPositiveButton(positiveBtnTxtId, positiveCallback).create();
		return dialog;
	}

	/**
	 * 文字对话框
	 * 
	 * @param activity
	 * @param iconId
	 * @param title
	 * @param positiveBtnTxt
	 * @param positiveCallback
	 * @return
	 */
	public static Dialog openMsgDialog(Activity activity, int iconId, String title, String positiveBtnTxt,
			DialogInterface.OnClickListener positiveCallback) {
		Dialog dialog = new AlertDialog.Builder(activity).setIcon(iconId).setTitle(title)
				.setPositiveButton(positiveBtnTxt, positiveCallback).create();
		return dialog;
	}

	/**
	 * 文字对话框
	 * 
	 * @param activity
	 * @param iconId
	 * @param title
	 * @param positiveBtnTxt
	 * @param negativeBtnTxt
	 * @param positiveCallback
	 * @param negativeCallback
	 * @return
	 */
	public static Dialog openMsgDialog(Activity activity, int iconId, String title, String positiveBtnTxt,
			String negativeBtnTxt, DialogInterface.OnClickListener positiveCallback,
			DialogInterface.OnClickListener negativeCallback) {
		Dialog dialog = new AlertDialog.Builder(activity).setIcon(iconId).setTitle(title)
				.setPositiveButton(positiveBtnTxt, positiveCallback).setNegativeButton(negativeBtnTxt, negativeCallback)
				.create();
		return dialog;
	}

	/**
	 * 多选对话框
	 * 
	 * @param activity
	 * @param iconId
	 * @param title
	 * @param items
	 * @param itemsCheckeds
	 * @param positiveBtnTxt
	 * @param negativeBtnTxt
	 * @param selectCallback
	 * @param positiveCallback
	 * @param negativeCallback
	 * @return
	 */
	public static Dialog openMultChoiceDialog(Activity activity, int iconId, String title, String[] items,
			boolean[] itemsCheckeds, String positiveBtnTxt, String negativeBtnTxt,
			DialogInterface.OnMultiChoiceClickListener selectCallback, DialogInterface.OnClickListener positiveCallback,
			DialogInterface.OnClickListener negativeCallback) {
		Dialog dialog = new AlertDialog.Builder(activity).setIcon(iconId).setTitle(title)
				.setMultiChoiceItems(items, itemsCheckeds, selectCallback).setPositiveButton(positiveBtnTxt, positiveCallback)
				.setNegativeButton(negativeBtnTxt, negativeCallback).create();
		return dialog;
	}

	/**
	 * 单选对话框
	 * 
	 * @param activity
	 * @param iconId
	 * @param title
	 * @param items
	 * @param positiveBtnTxt
	 * @param negativeBtnTxt
	 * @param selectCallback
	 * @param positiveCallback
	 * @param negativeCallback
	 * @return
	 */
	public static Dialog openSingleChoiceDialog(Activity activity, int iconId, String title, String[] items,
			String positiveBtnTxt, String negativeBtnTxt, DialogInterface.OnClickListener selectCallback,
			DialogInterface.OnClickListener positiveCallback, DialogInterface.OnClickListener negativeCallback) {
		Dialog dialog = new AlertDialog.Builder(activity).setIcon(iconId).setTitle(title)
				.setSingleChoiceItems(items, 0, selectCallback).setPositiveButton(positiveBtnTxt, positiveCallback)
				.setNegativeButton(negativeBtnTxt, negativeCallback).create();
		return dialog;
	}

	/**
	 * 视图对话框
	 * 
	 * @param activity
	 * @param iconId
	 * @param titleId
	 * @param view
	 * @param positiveBtnTxtId
	 * @param negativeBtnTxtId
	 * @param positiveCallback
	 * @param negativeCallback
	 * @return
	 */
	public static Dialog openViewDialog(Activity activity, int iconId, int titleId, View view, int positiveBtnTxtId,
			int negativeBtnTxtId, DialogInterface.OnClickListener positiveCallback,
			DialogInterface.OnClickListener negativeCallback) {
		Dialog dialog = new AlertDialog.Builder(activity).setIcon(iconId).setTitle(titleId).setView(view)
				.setPositiveButton(positiveBtnTxtId, positiveCallback).setNegativeButton(negativeBtnTxtId, negativeCallback)
				.create();
		return dialog;
	}

	/**
	 * 视图对话框
	 * 
	 * @param activity
	 * @param iconId
	 * @param title
	 * @param view
	 * @param positiveBtnTxt
	 * @param negativeBtnTxt
	 * @param positiveCallback
	 * @param negativeCallback
	 * @return
	 */
	public static Dialog openViewDialog(Activity activity, int iconId, String title, View view, String positiveBtnTxt,
			String negativeBtnTxt, DialogInterface.OnClickListener positiveCallback,
			DialogInterface.OnClickListener negativeCallback) {
		Dialog dialog = new AlertDialog.Builder(activity).setIcon(iconId).setTitle(title).setView(view)
				.setPositiveButton(positiveBtnTxt, positiveCallback).setNegativeButton(negativeBtnTxt, negativeCallback)
				.create();
		return dialog;
	}

}
