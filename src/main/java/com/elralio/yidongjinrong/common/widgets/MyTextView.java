/*
 * TextView that draws with one of two fonts from the assets font folder, picked by an integer type
 * from the fonttype attribute, a constructor argument or setFontType. Loaded typefaces are kept in
 * static fields, so each font file is read once and shared by every instance. Type 0, or any other
 * value, leaves the current typeface in place.
 */
package com.elralio.yidongjinrong.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;

/**
 * 自定义字体的TextView，通过fonttype属性或setFontType()选择字体，<br/>
 * 字体文件从assets/font目录加载。
 */
public class MyTextView extends TextView {

	public static final int FONT_DEFAULT = 0;
    public static final int FONT_fzzzhjt = 1;
    public static final int FONT_METRO_LIGHTITALICPLAYTYPE = 2;
   
    /**
     * Null until the first successful load; a failed load leaves it null, so the next instance
     * tries again.
     */
    private static Typeface typeface_fzzzhjt=null;
    private static Typeface typeface_METRO_LIGHTITALICPLAYTYPE=null;
    
    private int fontType;
    private Context context;

   

    public MyTextView(Context context, int fontType) {
        super(context);
        this.context = context;
        this.fontType = fontType;
        setFontTypeFace();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);  
        this.context = context;
        initAttribute(attrs);
        setFontTypeFace();
    }

    public MyTextView(Context context, AttributeSet attrs,
            int defStyle, int fontType) {
        super(context, attrs, defStyle);
        this.context = context;
        this.fontType = fontType;
        // When attrs is not null, this replaces the fontType just assigned with the attribute
        // value, or with 0 when the attribute is absent.
        initAttribute(attrs);
        setFontTypeFace();
    }
    
    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initAttribute(attrs);
        setFontTypeFace();
    }
	
	
    private void initAttribute(AttributeSet attrs) {
        if (attrs != null) {

            // 获取自定义属性
            int resource[] = { R.attr.fonttype };
            Context context = getContext();
            // The array holds only fonttype, so it is read at index 0; recycle returns the
            // TypedArray for reuse.
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    resource);

            // 读取自定义属性信息
            fontType = typedArray.getInt(0, 0);
            typedArray.recycle();
        }

    }
    
   
    private void setFontTypeFace() {
    	
        switch (fontType) {
            case FONT_fzzzhjt:
                // Any exception from createFromAsset, such as a missing asset, is swallowed, and
                // the text keeps its previous typeface.
                try {
                	if(typeface_fzzzhjt==null){
                		typeface_fzzzhjt = Typeface.createFromAsset(getContext()
                				.getAssets(), "font/fzzzhjt.TTF");
                	}
                    setTypeface(typeface_fzzzhjt);
                }catch (Exception e) {
                	
                }
                break;
            case FONT_METRO_LIGHTITALICPLAYTYPE:
            	 try {
            		 if(typeface_METRO_LIGHTITALICPLAYTYPE==null)	
            			 typeface_METRO_LIGHTITALICPLAYTYPE=Typeface.createFromAsset(getContext()
            					.getAssets(), "font/METRO_LIGHT_ITALIC_PLAYTYPE.OTF");
                     setTypeface(typeface_METRO_LIGHTITALICPLAYTYPE);
            	 } catch (Exception e) {
            		 
	 			}
                 break;
            // Switching back to 0 does not reset an earlier custom font: setFontType(0) after 1
            // keeps the fzzzhjt typeface.
            case FONT_DEFAULT:
                break;

        }
    }
    
    public void setFontType(int fontType) {
        // Values outside 0 to 2 are ignored and keep the current type; invalidate redraws the text
        // with the new typeface.
        if (fontType >= FONT_DEFAULT && fontType <= FONT_METRO_LIGHTITALICPLAYTYPE) {
            this.fontType = fontType;
            setFontTypeFace();
            invalidate();
        }
    }

	
}
