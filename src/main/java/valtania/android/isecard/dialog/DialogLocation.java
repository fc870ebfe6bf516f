/*
 * Modal yes/no dialog that shows a message over a dimmed screen. The constructor sets dim and
 * keyboard mode, inflates the layout and calls CallBack.onCreated, then looks up views and binds
 * clicks, so views such as the message text are still null inside onCreated. Button clicks go to
 * the callback, whose default onYes and onNo call end; without a callback, the buttons close the
 * dialog directly. onEnd runs from end and again from window detachment.
 */
package valtania.android.isecard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import valtania.android.isecard.R;
import valtania.android.sdk.util.AString;
import valtania.android.sdk.util.AUi;

/**
 * DialogLocation
 */
public class DialogLocation extends Dialog {

	/**
	 * 테마
	 */
	public static int theme = android.R.style.Theme_Translucent_NoTitleBar;

	/**
	 * 화면 밝기
	 */
	private final static float alpha = 0.3f;

	/**
	 * LayoutParams.SOFT_INPUT_ADJUST_PAN
	 */
	private final static int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

	/** 외부에서 취소 사용 유무 */
	private boolean isCancelable = false;

	private ViewGroup root, vg_content;
	private TextView txtv_msg;
	private Button btn_yes, btn_no;

	private Context mContext;

	private CallBack mCallBack;

	public abstract static class CallBack {
		public void onCreated(DialogLocation ctDialog) {

		};

		public void onYes(DialogLocation ctDialog) {
			ctDialog.end();
		};

		public void onNo(DialogLocation ctDialog) {
			ctDialog.end();
		};

		/** 화면에서 전체 삭제 */
		public void onDetached() {

		};
		
		public void onEnd() {

		};
	};

	/**
	 * dialog_basic_counsel.xml
	 */
	public DialogLocation(Context mContext, CallBack callBack) {
		this(mContext, R.layout.dialog_basic_counsel, theme, callBack);
	}

	public DialogLocation(Context mContext, int layout, CallBack callBack) {
		this(mContext, layout, theme, callBack);
	}

	public DialogLocation(Context mContext, int layout, int theme, CallBack callBack) {
		super(mContext, theme);
		this.mContext = mContext;
		mCallBack = callBack;

		setAlpha(alpha);
		setSoftInputMode(mode);
		setContentView(layout);
		AUi.onAdjustView(this);
		if (mCallBack != null) {
			mCallBack.onCreated(this);
		}
		onInitView();
		onRegEvent();
		// Starts non-cancelable; the overridden setCancelable stores the flag that the root click
		// handler reads.
		setCancelable(isCancelable);
	}

	private void onInitView() {
		root = (ViewGroup) findViewById(R.id.root);
		txtv_msg = (TextView) findViewById(R.id.txtv_msg);
		vg_content = (ViewGroup) findViewById(R.id.vg_content);
		btn_yes = (Button) findViewById(R.id.btn_yes);
		btn_no = (Button) findViewById(R.id.btn_no);
	}

	@Override
	public void setCancelable(boolean flag) {
		isCancelable = flag;
		super.setCancelable(flag);
	}

	private void onRegEvent() {
		root.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Root covers the area outside the content, so tapping there closes the dialog
				// only when it is cancelable.
				if (isCancelable) {
					end();
				}
			}
		});

		// Giving the content its own click handler keeps taps inside it from falling through to
		// root and closing the dialog.
		vg_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 이벤트 기본 막기
			}
		});

		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallBack != null) {
					mCallBack.onYes(DialogLocation.this);
				} else {
					end();
				}
			}
		});

		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallBack != null) {
					mCallBack.onNo(DialogLocation.this);
				} else {
					end();
				}
			}
		});

	}

	/** 0.0f ~ 1.0f 1.0f 불투명 0.0f 뚫림 */
	public final DialogLocation setAlpha(float alpha) {
		// A fresh LayoutParams replaces all window attributes, not only the dim amount.
		WindowManager.LayoutParams param = new WindowManager.LayoutParams();
		param.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;// 팝업 뒷화면 어둡게
		// Negative values fall back to 0.3, so setAlpha(-1) dims by 0.3; values are not capped at
		// 1.
		param.dimAmount = alpha < 0 ? DialogLocation.alpha : alpha;
		DialogLocation.this.getWindow().setAttributes(param);
		return this;
	}

	/** 키보드의 출현과 함께 화면을 조절 */
	public final DialogLocation setSoftInputMode(int mode) {
		// Modes below 1 fall back to ADJUST_PAN; for example, 0 becomes ADJUST_PAN.
		int param = mode < 1 ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN : mode;
		DialogLocation.this.getWindow().setSoftInputMode(param);
		return this;
	}


	/** 팝업에 표시될 메시지 text */
	public final DialogLocation setMsg(String msg) {
		txtv_msg.setText(msg);
		return this;
	}

	/** 팝업에 표시될 메시지 text */
	public final DialogLocation setMsgFromHtml(String msg) {
		txtv_msg.setText(AString.valueOf(msg));
		return this;
	}

	/** 백버튼과 화면의 터치를 통한 화면 종료 사용 유무 */
	public final DialogLocation setCancel(boolean isCancel) {
		setCancelable(isCancel);
		return this;
	}



	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Calls onDetached before onEnd each time the window detaches.
		if (mCallBack != null) {
			mCallBack.onDetached();
			mCallBack.onEnd();
		}
	}

	public void end() {
		try {
			// If dismiss throws, onEnd is skipped and the exception is dropped.
			DialogLocation.this.dismiss();
			if (mCallBack != null) {
				mCallBack.onEnd();
			}
		} catch (Exception e) {
		}
	}

	public static final DialogLocation start(Context c, String msg, CallBack callback) {
		// Uses the default layout and theme, sets the message, and shows the dialog before
		// returning it.
		DialogLocation dialog = new DialogLocation(c, callback);
		dialog.setMsgFromHtml(msg);
		dialog.show();
		return dialog;
	}

}
