/*
 * A preference row holding an editable text field whose contents are saved as a persisted string
 * when the field loses focus. Text, hint, key listener, input mode and password style can be set
 * before the view exists: they are kept in fields and applied when onCreateView first inflates the
 * layout, while the setters also push them into the field once it exists. onCreateView links the
 * field to a later EditPreference on the same screen, so the keyboard's Next action or Enter moves
 * focus there through requestFocuse.
 */
package android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.base.module.R;

public class EditPreference extends Preference {

    private String mText;
    private EditText mEditText;
    private String mHint;
    private KeyListener mKeyListener;
    /**
     * Mode codes for setInputMode. Only IPV4ADDRESS and TEXT change the field; NUMBER and PHONE
     * are stored but install nothing.
     */
    public static int IPV4ADDRESS=1;
    public static int NUMBER=2;
    public static int PHONE=3;
    public static int TEXT=4;
    /**
     * -1 means no mode was set, so onCreateView skips setInputMode.
     */
    private int mInputMode=-1;
    /**
     * Cached row view. Only the first onCreateView call inflates and wires the field; later calls
     * return this same view.
     */
    private View v;
    private boolean passwordstyle=false;
    /**
     * Only true switches the field to password text; false is stored but leaves the field's
     * current input type as it is.
     */
    public void setPasswordStyle(boolean style){
    	passwordstyle=style;
    	if(mEditText!=null)
    	{
    		if(style)
    		mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
    	}
    }
    public EditPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The hint and text come from the XML attributes, and the typed array is recycled once
        // both are read.
        TypedArray a = context.obtainStyledAttributes(attrs, 
                R.styleable.EditPreference, android.R.attr.preferenceStyle, 0);
        
        mHint = a.getString(R.styleable.EditPreference_android_hint);
        mText = a.getString(R.styleable.EditPreference_android_text); 
        a.recycle();
        
        // With no text attribute, the stored value is used, and an empty string if nothing is
        // stored.
        if (mText == null) {
            mText = getPersistedString("");
        }
        
    }

    /**
     * Called once the preference is attached to its screen, when a value is stored; the
     * constructor runs before that and cannot read it yet.
     */
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue && "".equals(mText)) {
            mText = getPersistedString(mText);
        }
    }

    public EditPreference(Context context, AttributeSet attrs) {
        this(context, attrs, com.android.internal.R.attr.preferenceStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
    	if(v==null)
    	{
    		v=LayoutInflater.from(getContext()).inflate(
    				R.layout.editpreference, parent, false);
    		mEditText = (EditText)v.findViewById(com.android.internal.R.id.edit);
	    	// Deferred settings are applied in a fixed order: password style, then input mode,
	    	// then the key listener. A key listener set later replaces the one installed by the
	    	// input mode.
	    	setPasswordStyle(passwordstyle);
    		if(mInputMode!=-1)
    			setInputMode(mInputMode);
    		if(mKeyListener!=null)
    			mEditText.setKeyListener(mKeyListener);
    	mEditText.setHint(mHint);
    	mEditText.setText(mText);
    	
    	// On focus loss the text is persisted first and then copied into mText, so getText and the
    	// stored value agree.
    	mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                	persistString(mEditText.getText().toString());
                	mText = mEditText.getText().toString();
                }
            }
        });
    	mEditText.setText(mText);
    	pef=getPreferenceManager().getFragment().getPreferenceScreen();
        int counts=pef.getPreferenceCount();
        // find the next EditPreference on the screen to move focus to
        for(int i=getOrder()+1;i<counts;i++)
        {
        	if(pef.getPreference(i) instanceof EditPreference)
        	{
        		nextPosition=i;
        		break;
        	}
        }

        // With no later EditPreference found, nextPosition stays -1 and the field keeps its
        // default IME action.
        if(nextPosition!=-1)
        {

        	mEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        	mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {   
    			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {   
        			
    			// Both the IME Next action and a hardware Enter key move focus. Returning true
    			// consumes the event so the field doesn't handle it too.
    			if (actionId == EditorInfo.IME_ACTION_NEXT   
    							|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
    						// The cast holds because nextPosition was chosen only for an
    						// EditPreference, as long as the screen has not been changed since.
    						EditPreference	ep = (EditPreference) pef
    								.getPreference(nextPosition);
    						ep.requestFocuse();
    						return true;
    			}   
    				return false;   
    			}   
       });  
        
        }	
        
    	}
    return v;
    }
    private PreferenceScreen pef;
    /**
     * Screen index of the EditPreference that takes focus next, or -1 when there is none.
     */
    private int nextPosition=-1;
    public void requestFocuse()
    {
    	if(mEditText!=null)
    	  mEditText.requestFocus();
    }
    /**
     * When the field exists, its current text replaces mText, so text typed since the last focus
     * loss is returned even though it is not persisted yet.
     */
    public String getText() {
    	if(mEditText!=null)
    	{
    		if(mEditText.getText()!=null)
    		    mText=mEditText.getText().toString();
    	}
        return mText;
    }

    public void setText(String text) {
        mText = text; 
        if(mEditText!=null)
            mEditText.setText(text);
    }

    public KeyListener getKeyListener() {
        return mKeyListener;
    }
    
    public void setKeyListener(KeyListener keyListener) {
        mKeyListener = keyListener; 
        if(mEditText!=null)
        {
        	// The field is cleared before the new listener goes in, while mText keeps its old
        	// value until focus loss or getText.
        	mEditText.setText("");
        	mEditText.setKeyListener(keyListener);
        }
    }
    
    public int getInputMode(){
    	return mInputMode;
    }
    
    public void setInputMode(int inputmode)
    {
    	mInputMode=inputmode;
    	if(mEditText!=null)
    	{
    		// IPV4ADDRESS accepts only the digits and '.', and reports the phone input type so a
    		// numeric keyboard opens. TEXT removes the key listener by setting null.
    		if(inputmode==IPV4ADDRESS)
    			  mEditText.setKeyListener(new NumberKeyListener(){
    				  protected char[] getAcceptedChars() {
    					   return new char[] {'1', '2', '3', '4', '5', '6', '7', '8', '9','0','.'};                 
					}

					@Override
					public int getInputType() {
						return InputType.TYPE_CLASS_PHONE;
					}
    			  });
    		else if(inputmode==TEXT)
    			mEditText.setKeyListener(null);
    	}
    }
  
}
