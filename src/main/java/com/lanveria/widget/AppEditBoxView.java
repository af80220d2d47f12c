/*
 * Shows a transparent, positioned EditText over the activity's overlay frame layout and reports
 * the final text to the native side through AppActivity.nativeCloseIme on the Lua thread. The
 * constructor only stores geometry, font and mode settings. show() builds the field and maps the
 * mode, flag and return-type integers to Android input types and IME actions. It then installs
 * watchers, filters and listeners, fills in the initial message and opens the keyboard. Input ends
 * through inputDone (code 1) or inputCancel (code 0), which each close the overlay first;
 * isCallAction limits the callback to one call per instance.
 */
package com.lanveria.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanveria.made.AppActivity;

/**
 * Acts as the click listener of the full-screen container built in show(), so a tap outside the
 * field finishes input.
 */
public class AppEditBoxView implements View.OnClickListener{

	/**
	 * Mapped in show() to InputType class and flag bits; a value outside 0..7 leaves
	 * mInputModeContraints unchanged.
	 */
	public static final int kEditBoxInputModeAny = 0;
	public static final int kEditBoxInputModeEmailAddr = 1;
	public static final int kEditBoxInputModeNumeric = 2;
	public static final int kEditBoxInputModePhoneNumber = 3;
	public static final int kEditBoxInputModeUrl = 4;
	public static final int kEditBoxInputModeDecimal = 5;
	public static final int kEditBoxInputModeSingleLine = 6;
	public static final int kEditBoxInputModeMultLine = 7;
	
	/**
	 * Mapped in show() to IME actions; any other value gets IME_ACTION_NONE.
	 */
	public static final int kKeyboardReturnTypeDefault = 0;
	public static final int kKeyboardReturnTypeDone = 1;
	public static final int kKeyboardReturnTypeSend = 2;
    public static final int kKeyboardReturnTypeSearch = 3;
    public static final int kKeyboardReturnTypeGo = 4;

	/**
	 * With 1 the text is grouped in blocks of four digits, and with 2 in the 3-4-4 phone pattern;
	 * the separating spaces are stripped again before the text is reported.
	 */
	public static final int EX_INPUT_TYPE_NOT_USE = 0;//inputTypeEx
	public static final int EX_INPUT_TYPE_NUMBER = 1;
	public static final int EX_INPUT_TYPE_PHONE_NUMBER = 2;

	public static final int EX_LAYOUT_LINEARLAYOUT_FULL_WIDTH = 1;//上弹
	public static final int EX_LAYOUT_RELATIVELAYOUT_NOT_FULL_WIDTH = 2;//顶起
	
	/**
	 * Password and visible password also restrict typed keys to ASCII letters and digits through
	 * setExtraKeyListener.
	 */
	public final static int kEditBoxInputFlagPassword = 0;
	public final static int kEditBoxInputFlagSensitive = 1;
	public final static int kEditBoxInputFlagInitialCapsWord = 2;
	public final static int kEditBoxInputFlagInitialCapsSentence = 3;
	public final static int kEditBoxInputFlagInitialCapsAllCharacters = 4;
	public final static int kEditBoxInputFlagVisiblePassword = 5;
	
	private int mInputMode;
	private int mInputFlag;
	private final int mReturnType;
	private final int mMaxLength;
	private int mInputModeEx;
	private int mRectX;
	private int mRectY;
	private int mRectW;
	private int mRectH;
	private int mFontSize;
	private int mFontColor;
	
	private final String mMessage;
	private FrameLayout mLayout;
	
	/**
	 * Largest obscured screen height seen by the layout listener since the keyboard last closed,
	 * in pixels.
	 */
	private int keyboardHeight=0;
	
	/**
	 * Set after the first done or cancel, so any later trigger on this instance does nothing.
	 */
	private boolean isCallAction = false;

	/*--------------	拓展字段start ------------------*/
	public static final String EX_DICT_TABLE_NAME = "inputEditExTable";

	public static final String EX_DICT_KEY_INPUTTIPS = "inputTips";
	public static final String EX_DICT_KEY_MODEEX = "modeEx";
	public static final String EX_DICT_KEY_LAYOUTEX = "layoutEx";

	public static final String EX_DICT_KEY_MINLENGTH = "minLength";
	public static final String EX_DICT_KEY_MINLENGTHTIPS = "minLengthTips";

	public static final String EX_DICT_KEY_RECTX = "editTextRectX";
	public static final String EX_DICT_KEY_RECTY = "editTextRectY";
	public static final String EX_DICT_KEY_RECTW = "editTextRectW";
	public static final String EX_DICT_KEY_RECTH = "editTextRectH";

	public static final String EX_DICT_KEY_FONTSIZE = "editTextFontSize";
	public static final String EX_DICT_KEY_FONTCOLOR = "editTextFontColor";

	/**
	 * ORed together for setInputType, and also returned by the password key listener so that it
	 * keeps the same input type.
	 */
	private int mInputModeContraints;
	private int mInputFlagConstraints;

	/*-------------拓展字段end----------------*/

	private EditText mInputEditText;
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

	/**
	 * info, layoutEx, inputTips, minLength and minLengthTips are accepted but not stored.
	 * msg must be non-null because it is trimmed.
	 */
	public AppEditBoxView(Context context, String info,final String msg, final int inputMode, final int inputFlag, final int returnType,final int maxLength, int layoutEx, int inputModeEx, String inputTips, int minLength,String minLengthTips , int rectX, int rectY, int rectW, int rectH, int fontSize, int fontColor) {
		// A null msg throws here; leading and trailing whitespace of the initial text is dropped.
		mMessage=msg.trim();
		this.mInputMode = inputMode;
        this.mInputFlag = inputFlag;
        this.mReturnType = returnType;
        this.mMaxLength = maxLength;
		this.mInputModeEx = inputModeEx;

		this.mRectX = rectX;
		this.mRectY = rectY;
		this.mRectW = rectW;
		this.mRectH = rectH;

		this.mFontSize = fontSize;
		this.mFontColor = fontColor;
	}


	/**
	 * Removes every space for the two grouped number modes, so "1234 5678" is reported as
	 * "12345678"; other modes return the text as typed.
	 */
	private String checkInputModeEx(String str) {
		switch (mInputModeEx) {
			case EX_INPUT_TYPE_NUMBER:
				str = str.replaceAll(String.valueOf(' '), "");
				break;
			case EX_INPUT_TYPE_PHONE_NUMBER:
				str = str.replaceAll(String.valueOf(' '), "");
				break;
			default:
				break;
		}

		return str;
	}
	
	
	private void closeKeyboard() 
	{
		InputMethodManager imm = (InputMethodManager) AppActivity.mActivity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		// Uses the field's window token, so close() must call this before the field is detached.
		imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
	}
	
	private void inputCancel()
	{
		if(!isCallAction){
			// The text is read and encoded with the platform default charset before close() tears
			// the views down.
			final byte[] returnStr =checkInputModeEx(mInputEditText.getText().toString()).getBytes();
			Log.i("inputCancel","---------------inputCancel returnStr="+returnStr);
			close();
	        // 回调
	        AppActivity.mActivity.runOnLuaThread(new Runnable() {	            
	            public void run() {
	            	Log.i("run","---------------inputCancel returnStr="+returnStr);
	                // Result code 0 marks a cancel; inputDone sends 1.
	                AppActivity.nativeCloseIme(returnStr, 0);
	            }
	        });
	        // The flag is set only after close() and the scheduling call have run.
	        isCallAction = true;//避免调用两次
		}
	}
	
	private void inputDone()
	{
		if(!isCallAction){
			final byte[] returnStr = checkInputModeEx(mInputEditText.getText().toString()).getBytes();

	        // 回调
	        close();
	        AppActivity.mActivity.runOnLuaThread(new Runnable() {	            
	            public void run() {
	                AppActivity.nativeCloseIme(returnStr, 1);
	            }
	        });
	        isCallAction = true;
		}
	}
	
	public void close()
	{
		closeKeyboard();	
		// Removing the listener first keeps the keyboard-hidden check from running on a field
		// being detached.
		mInputEditText.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        mLayout.removeAllViews();
		AppActivity.mActivity.mOtherFrameLayout.removeView(mLayout);
		// close() needs a layout created by show(); afterwards only a new show() creates one.
		mLayout = null;
	}
	
	//打开键盘
	private void openKeyboard() {
		InputMethodManager imm = (InputMethodManager) AppActivity.mActivity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mInputEditText, 0); 
	}

	/**
	 * The order matters here: the input type is set before the key listener, and the watchers and
	 * length filter are installed before setText. This lets the initial message be formatted and
	 * length-limited like typed text.
	 */
	public void show() {	
		mInputEditText = new EditText(AppActivity.mActivity);

		/* 拓展字段设置 start*/

		mInputEditText.setBackgroundColor(Color.TRANSPARENT);//透明
		mInputEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);//字体大小
		mInputEditText.setTextColor(mFontColor);//字体颜色
		mInputEditText.setCursorVisible(true);//光标显示

		//根据高度，选择居中，或者居左
		if (mRectH <= mFontSize * 2) {//框的高度小于等于两个行距
			mInputEditText.setGravity(Gravity.CENTER_VERTICAL);//内容居中
		} else {
			mInputEditText.setGravity(Gravity.LEFT);//内容居左
		}

		// Base IME options; their flags are kept in imeOption (the action bits cleared) so the
		// return-key action below is ORed onto them.
		mInputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE);//键盘显示无全屏模式
		final int imeOption = mInputEditText.getImeOptions() & ~EditorInfo.IME_MASK_ACTION;

		/*拓展字段设置 end*/

		//公共属性
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Place the field in pixels inside the overlay; width and height replace the MATCH_PARENT
		// values given above.
		params.leftMargin=mRectX;
		params.topMargin=mRectY;
		params.width=mRectW;
		params.height=mRectH;
		mInputEditText.setLayoutParams(params);
		
		mLayout = new FrameLayout(AppActivity.mActivity);
		// This container fills the overlay, so it catches taps anywhere outside the field.
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mLayout.setLayoutParams(params1);
		
		mLayout.addView(mInputEditText);
		AppActivity.mActivity.mOtherFrameLayout.addView(mLayout);
		mLayout.requestFocus();
		mLayout.setOnClickListener(this);
		mInputEditText.setClickable (true);
		//键盘收起时结束输入
		mInputEditText.getViewTreeObserver()
		.addOnGlobalLayoutListener(
				mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
							public void onGlobalLayout() {
								Rect r = new Rect();
								mInputEditText.getWindowVisibleDisplayFrame(r);
								int screenHeight = mInputEditText.getRootView().getHeight();
								// Obscured height is the root view height minus the visible frame
								// height; for example, a 1920 px root with a visible frame from 0
								// to 1100 gives 820.
								int height = screenHeight - (r.bottom - r.top);
								Log.i("", "-----------height="+height);
								if (height>keyboardHeight) {
									keyboardHeight=height;
								}
								// Done fires only when the height falls back to exactly 0 after a
								// positive height was recorded, that is, when the keyboard was
								// shown and then hidden.
								if (keyboardHeight>0&&height==0) {
									keyboardHeight = 0;
									inputDone();
								}
								// Keeps the field above sibling views after each layout pass; only when it is not
								// on top already, since bringToFront asks for another layout pass.
								ViewGroup parent = (ViewGroup) mInputEditText.getParent();
								if (parent != null && parent.indexOfChild(mInputEditText) != parent.getChildCount() - 1) {
									mInputEditText.bringToFront();
								}
							}
				}
		);
		
		//输入模式
        switch (mInputMode) {
            case kEditBoxInputModeAny:
            	// Any mode allows multi-line text, the same as kEditBoxInputModeMultLine.
            	mInputModeContraints =  InputType.TYPE_CLASS_TEXT
            			| InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                break;
            case kEditBoxInputModeEmailAddr:
            	mInputModeContraints =  InputType.TYPE_CLASS_TEXT
            			| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case kEditBoxInputModeNumeric:
            	mInputModeContraints = InputType.TYPE_CLASS_NUMBER
            			| InputType.TYPE_NUMBER_FLAG_SIGNED;
                break;
            case kEditBoxInputModePhoneNumber:
            	mInputModeContraints = InputType.TYPE_CLASS_PHONE;
                break;
            case kEditBoxInputModeUrl:
            	mInputModeContraints = InputType.TYPE_TEXT_VARIATION_URI
            			| InputType.TYPE_CLASS_TEXT;
                break;
            case kEditBoxInputModeDecimal:
            	mInputModeContraints = InputType.TYPE_CLASS_NUMBER
            			| InputType.TYPE_NUMBER_FLAG_DECIMAL
            			| InputType.TYPE_NUMBER_FLAG_SIGNED;
                break;
            case kEditBoxInputModeSingleLine:
            	mInputModeContraints = InputType.TYPE_CLASS_TEXT;
                break;
            case kEditBoxInputModeMultLine:
            	mInputModeContraints = InputType.TYPE_CLASS_TEXT
            			| InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            	// Multi-line input is always aligned left, whatever the height rule above chose.
            	mInputEditText.setGravity( Gravity.LEFT);
            	break;
        }
        //输入标志
        switch (mInputFlag) {
            case kEditBoxInputFlagPassword:
            	mInputFlagConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case kEditBoxInputFlagInitialCapsWord:
            	mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_NORMAL;
                break;
            case kEditBoxInputFlagInitialCapsSentence:
            	mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                break;
            case kEditBoxInputFlagInitialCapsAllCharacters:
            	mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                break;
            case kEditBoxInputFlagSensitive:
            	mInputFlagConstraints = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                break;
            case kEditBoxInputFlagVisiblePassword:
            	mInputFlagConstraints = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            	break;
        }
		
		// Mode and flag bits are simply ORed together, so both may contribute class bits.
		mInputEditText.setInputType(mInputModeContraints |mInputFlagConstraints);
        // 设置返回键类型
        switch (mReturnType)
        {
        case kKeyboardReturnTypeDefault:
        	mInputEditText.setImeOptions(imeOption | EditorInfo.IME_ACTION_NONE);
        	break;
        case kKeyboardReturnTypeDone:
        	mInputEditText.setImeOptions(imeOption | EditorInfo.IME_ACTION_DONE);
        	break;
        case kKeyboardReturnTypeSend:
        	mInputEditText.setImeOptions(imeOption | EditorInfo.IME_ACTION_SEND);
        	break;
        case kKeyboardReturnTypeSearch:
        	mInputEditText.setImeOptions(imeOption | EditorInfo.IME_ACTION_SEARCH);
        	break;
        case kKeyboardReturnTypeGo:
        	mInputEditText.setImeOptions(imeOption | EditorInfo.IME_ACTION_GO);
        	break;
        default:
        	mInputEditText.setImeOptions(imeOption | EditorInfo.IME_ACTION_NONE);
            break;
        }
		//密码模式只允许输入字母和数字
		setExtraKeyListener();

		mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {					
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				Log.i("", "-------------actionId="+actionId);
				// A hardware Enter gives IME_NULL for both down and up; only the down event
				// finishes input, and returning false passes the others on. Every other action id
				// finishes input at once.
				if (actionId == EditorInfo.IME_NULL) {
					if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
						return false;// 继续传递
					}
				}
				inputDone();
				return true;
			}
		});
		//back键回调事件
        mInputEditText.setOnKeyListener(new View.OnKeyListener() {		
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key is consumed on both down and up; the second inputCancel call does
				// nothing because isCallAction is already set.
				if(keyCode ==  KeyEvent.KEYCODE_BACK){
					inputCancel();
					return true;
				}
				return false;
			}
		});
        
        // Watchers run before setText below, so the initial message is grouped or filtered too.
        setInputModeEx(mInputModeEx);
        //限制输入字数
        setInputMaxLength();
        
		mInputEditText.requestFocus();
		// Setting the text here fires the watcher and passes through the length filter.
		mInputEditText.setText(mMessage);
		//水平方向滚到最后一个输入字符
		mInputEditText.setSelection(mInputEditText.length());
		openKeyboard();
	}


	private void setInputModeEx(int inputModeEx) {
		switch (inputModeEx) {
			case EX_INPUT_TYPE_NUMBER://数字类型
				// Numbers get a space after every fourth digit; phone numbers after the third
				// digit and then after every fourth.
				mInputEditText.addTextChangedListener(new NumberInputDivisionWatcher(mInputEditText, ' ', 1));//加空格
				break;
			case EX_INPUT_TYPE_PHONE_NUMBER://手机号类型
				mInputEditText.addTextChangedListener(new NumberInputDivisionWatcher(mInputEditText, ' ', 2));//加空格
				break;
			default:
				// 其他默认过滤表情

				mInputEditText.addTextChangedListener(new NoEmojiWatcher(mInputEditText));


				break;
		}
	}


	private void setExtraKeyListener() {
		if (mInputFlag == kEditBoxInputFlagVisiblePassword ||mInputFlag == kEditBoxInputFlagPassword) {
			mInputEditText.setKeyListener(new NumberKeyListener() {
				// Only these 62 ASCII digits and letters are accepted; spaces, symbols and other
				// scripts are rejected by the key listener.
				private final char[] numericChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
						'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r','s', 't', 'u', 'v', 'w', 'x', 'y', 'z',
						'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
				@Override
				protected char[] getAcceptedChars() {
					return numericChar;
					
				}
				@Override
				public int getInputType() {
					return mInputModeContraints |mInputFlagConstraints;
					
				}
				
			});
		}
	}



	/**
	 * Adds room for the separators on top of the digit count. Number type: 8 becomes 8 + 7/4 = 9
	 * ("1234 5678"), 16 becomes 19, and up to 4 stays unchanged. Phone type: 11 becomes 11 + 11/4
	 * = 13 ("138 1234 5678"). Zero or a negative value installs no filter.
	 */
	private void setInputMaxLength() {
		int maxLength = mMaxLength;
		if (mMaxLength > 0) {
			switch (mInputModeEx) {
				case EX_INPUT_TYPE_NUMBER:
			/*
			 * 为分隔空格预留长度
			 */
					if (maxLength > 4) {
						maxLength += (mMaxLength - 1) / 4;
					}
					break;
				case EX_INPUT_TYPE_PHONE_NUMBER:
					if (maxLength > 3) {
						maxLength = maxLength + mMaxLength / 4;
					}
					break;
				default:
					break;
			}
			mInputEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
		}
	}

	

	/**
	 * Finishes input only while the field exists and is not GONE; repeat clicks are ignored
	 * through isCallAction.
	 */
	public void onClick(View v) {
		if (this.mInputEditText != null && this.mInputEditText.getVisibility() != View.GONE) {
			inputDone();
		}
	}
	
}
