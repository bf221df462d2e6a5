/*
 * Chat input bar that inflates its own layout and reports what the user wants to send through a
 * SendMessageListener. The send button starts disabled, and a text watcher enables it and swaps
 * its icon whenever the field holds text. Text leaves through the send button or the keyboard's
 * send or done action, and a separate flower icon fires SendFlower. None of these reach a listener
 * until SetSendMessageListener has been called.
 */
package com.belvilin.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravex.pad.R;
import com.belvilin.utils.L;

public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Matches a bracketed token that starts with a slash, such as [/smile], and runs to the final
     * closing bracket.
     */
    private static final String REGULAR = "\\[/.*]";

	private Context mContext;

	private View mRoot;
	private ImageView ivFlower;
	private ImageView ivSend;
	private TextView tvSendTime;

	private EditText et_sendmessage;

	InputMethodManager imm;

	public void SetSendMessageListener(SendMessageListener listene) {
		messageLisener = listene;
	}

	private SendMessageListener messageLisener;

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		mContext = context;
		// Inflating with this as the root attaches the layout to this view, which the findViewById
		// lookups in initView need.
		mRoot = LayoutInflater.from(mContext).inflate(
				R.layout.layout_chat_input, this);

		initView(context);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FaceRelativeLayout(Context context) {
		this(context, null);
	}

    public void setFlower(int visibility) {
        ivFlower.setVisibility(visibility);
    }

    public void setTvSendTime(int visibility) {
        tvSendTime.setVisibility(visibility);
    }

    public void setTvSendTimeText(String text) {
        tvSendTime.setText(text);
    }

	private void initView(Context context) {
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		et_sendmessage.setOnClickListener(this);
		ivSend = (ImageView) findViewById(R.id.btn_send);
		// The button stays disabled until onTextChanged sees at least one character.
		ivSend.setEnabled(false);
		ivFlower = (ImageView) findViewById(R.id.ivFlower);
        tvSendTime = (TextView) findViewById(R.id.tvSendTime);

		ivSend.setOnClickListener(this);

		et_sendmessage.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		et_sendmessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The field is cleared only when a listener is set, and returning false lets the
				// default IME handling run as well.
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
					if (messageLisener != null) {
						messageLisener.Send(v.getText().toString());
						v.setText("");
					}
				}
				return false;
			}
		});
        ivFlower.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (messageLisener != null) {
                    messageLisener.SendFlower();
                }
            }
        });


		et_sendmessage.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only logs the key code; returning false leaves the key to the field's normal
                // handling.
                L.d(keyCode + "");
				return false;
			}
		});
		et_sendmessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {



			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {



			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int end) {
                L.d("onTextChangedstart " + start + "before  " + before + "end  " + end);

				// The icon and enabled state follow the length after every edit, so clearing the
				// field after a send disables the button again.
				if (s.length() > 0) {

					ivSend.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_hastest));
					ivSend.setEnabled(true);
				} else if (s.length() == 0) {
					ivSend.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_notext));
					ivSend.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the send button acts here; clicks on the text field, which also use this listener,
		// fall to default.
		switch (v.getId()) {

		case R.id.btn_send:
			// 直接发送消息
			if (messageLisener != null) {
				messageLisener.Send(et_sendmessage.getText().toString());
			}
			// Unlike the keyboard action, this clears the field and hides the keyboard even when
			// no listener is set.
			et_sendmessage.setText("");
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
			break;

		default:
			break;
		}
	}

	private void deleteMessageChar() {
		Editable editable = et_sendmessage.getText();
		if (editable.length() > 0) {

			// A trailing ] may end a whole token: with hi[/smile] the last [ is at 2, the tail
			// [/smile] matches REGULAR and delete(2, 10) leaves hi, whereas a[b] fails the match
			// and only the ] is removed.
			if (editable.charAt(editable.length() - 1) == ']') {

				String orignState = editable.toString();
				int pos = orignState.lastIndexOf('[');
				if (pos != -1) {
					if (orignState.substring(pos, orignState.length())
							.matches(REGULAR)) {
						// 此时表情,整个删除
						editable.delete(pos, orignState.length());
					} else {
						editable.delete(editable.length() - 1,
								editable.length());
					}
				} else {
					editable.delete(editable.length() - 1, editable.length());
				}

			} else {
				editable.delete(editable.length() - 1, editable.length());
			}
		}
	}

	/**
	 * Send gets the field's text at the moment of sending, which may be empty when it comes from
	 * the editor action; SendFlower takes no data.
	 */
	public interface SendMessageListener {
		void Send(String message);

        void SendFlower();
	}

}
