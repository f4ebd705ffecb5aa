/*
 * Provides a single on-screen popup keyboard for password fields that types into an
 * EMPSecurityView rather than going through the system input method. The popup has a top bar with
 * a type-switch button and a hide button, plus a key area. refreshKeys rebuilds the key area
 * whenever the type or shuffle setting changes, laying out a 12-slot number grid or a 30-slot
 * letter grid from permuted copies of the digit and letter arrays. Every key goes to onClick,
 * which tells keys apart by their string tag: characters are appended to the target view, delete
 * removes one, and hide or OK dismisses the popup. After that, any TagListener hears the tag.
 */
package com.zalnolia.emp.gui.atom.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalnolia.emp.GradientStateDrawable;
import com.zalnolia.emp.KeyButton;
import com.zalnolia.emp.dom.Screen;
import com.zalnolia.emp.tool.Utils;

import java.util.Random;

@SuppressLint("DefaultLocale")
public class SecurityKeyboard extends PopupWindow implements View.OnClickListener{
  private final String numberNumberTag  = "numberKeyboardNumber";
  private final String numberBackTag = "numberKeyboardBack";
  public final String numberOkTag = "numberKeyboardOK";
  private final String strStrTag = "strKeyboardStr";
  private final String strDeleteTag = "strKeyboardDelete";
  private final String strChangeTag = "strKeyboardChange";
  public final String strOkTag = "strKeyboardOK";
  public final String hideTag = "hideButton";
  private final String typeChooseTag = "typeChooseButton";
  private Context context = null;
  private static SecurityKeyboard instance = null;
  /**
   * Sizes are read from Screen once per object: the popup is full screen width and a third of the
   * screen height.
   */
  private final int screenWidth = Screen.mWidth;
  private final int keyboardHeight = Screen.mHeight/3;
  private final int[] numberDigits = {0,1,2,3,4,5,6,7,8,9};
  private final int[] letterCodes = {'q','w','e','r','t','y','u','i','o','p','a','s','d','f','g','h','j','k','l','z','x','c','v','b','n','m'};
  /**
   * Holds the scroll distance the manager applied when showing the popup; the keyboard itself
   * never reads it.
   */
  private int mode = 0;
  private KEYBOARD_TYPE keyboardType = KEYBOARD_TYPE.LITTLE_STRING;
  private Button typeButton = null;
  private EMPSecurityView securityView = null;
  private boolean shuffled = false;
  /**
   * Working copies are refilled from numberDigits and letterCodes on each refresh, so the source
   * arrays keep their order.
   */
  private int[] shuffledNumbers = new int[numberDigits.length];
  private int[] shuffledLetters = new int[letterCodes.length];
  /**
   * Optional hook that receives the tag of each clicked key after the click has been handled.
   */
  private SecurityKeyboard.TagListener tagListener = null;
  private RelativeLayout keysContainer = null;
  public enum KEYBOARD_TYPE{
    NUMBER, CAPITAL_STRING, LITTLE_STRING
  }
  
  public int getMode() {
    return mode;
  }
  
  public void setMode(int mode) {
    this.mode = mode;
  }
  
  public void setSecurityView(EMPSecurityView securityView) {
    this.securityView = securityView;
  }
  
  public static interface TagListener{
    public void onTagClicked(String tag);
  }
  
  private SecurityKeyboard(Context context){
    super(context);
    this.context = context;
    initView(context);
  }
  
  /**
   * The context matters only on the first call; later calls return the same popup whatever context
   * they pass.
   */
  public static SecurityKeyboard getInstance(Context context) {
    if (instance == null){
      instance = new SecurityKeyboard(context);
    }
    return instance;
  }
  
  private LinearLayout createKeyboardLayout(Context context){
    LinearLayout mainLayout = new LinearLayout(context);
    mainLayout.setGravity(Gravity.CENTER);
    mainLayout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, keyboardHeight));
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    
    RelativeLayout topLayout = new RelativeLayout(context);
    topLayout.setGravity(Gravity.CENTER);
    // Two layered gradients: the inner one is inset 2 px on every side, so the outer one shows as
    // a 2 px frame around the top bar.
    GradientDrawable firstBackground = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xff000000, 0xffdddddd});
    GradientDrawable secondBackground = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,new int[]{0xff7e9de2, 0xff96b7f8});
    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{firstBackground, secondBackground});
    layerDrawable.setLayerInset(1, 2, 2, 2, 2);
    topLayout.setBackgroundDrawable(layerDrawable);
    
    // Each top button is a quarter of the width and a quarter of the bar height, minus 4 px. At
    // 1080 px wide that is 266 px, and the 1080 - 2 - 270 = 808 px right margin keeps this button
    // at the left edge. The hide button mirrors it with an 808 px left margin.
    RelativeLayout.LayoutParams typeButtonParams = new RelativeLayout.LayoutParams((screenWidth >> 2) - 4 , (keyboardHeight >> 2) - 4);
    typeButtonParams.alignWithParent = true;
    typeButtonParams.setMargins(2, 2, screenWidth - 2 - (screenWidth  >> 2), 2);
    
    
    typeButton = new Button(context);
    typeButton.setGravity(Gravity.CENTER);
    typeButton.setPadding(0, 0, 0, 0);
    typeButton.setLayoutParams(typeButtonParams);
    // The label names the type a tap switches to; the fill methods overwrite it anyway.
    typeButton.setText(KEYBOARD_TYPE.NUMBER.equals(keyboardType)?"ABC":"123");
    typeButton.setTextColor(0xff000000);
    typeButton.setBackgroundDrawable(new GradientStateDrawable(
        new int[]{0xffe1e0e3,0xffebe6ea,0xfffbfafc},
        new int[]{0xffdfdfdf,0xffdedede}, 
        new int[]{0xffe1e0e3,0xffebe6ea,0xfffbfafc}, 
        new int[]{0xff90b2b5,0xffb8d2df,0xffdee3f3}));
    typeButton.setTag(typeChooseTag);
    typeButton.setOnClickListener(this);
    
    RelativeLayout.LayoutParams hideButtonParams = new RelativeLayout.LayoutParams((screenWidth >> 2) - 4 , (keyboardHeight >> 2) - 4);
    hideButtonParams.alignWithParent = true;
    hideButtonParams.setMargins(screenWidth - 2 - (screenWidth  >> 2), 2, 2, 2);
    
    Button hideButton = new Button(context);
    hideButton.setGravity(Gravity.CENTER);
    hideButton.setPadding(0, 0, 0, 0);
    hideButton.setLayoutParams(hideButtonParams);
    hideButton.setText("Hide");
    hideButton.setTextColor(0xff000000);
    hideButton.setBackgroundDrawable(new GradientStateDrawable(
        new int[]{0xffe1e0e3,0xffebe6ea,0xfffbfafc},
        new int[]{0xffe1e0e3,0xffebe6ea,0xfffbfafc}, 
        new int[]{0xffe1e0e3,0xffebe6ea,0xfffbfafc}, 
        new int[]{0xff90b2b5,0xffb8d2df,0xffdee3f3}));
    hideButton.setTag(hideTag);
    hideButton.setOnClickListener(this);
    
    topLayout.addView(typeButton);
    topLayout.addView(hideButton);

    // Holds only the keys: refreshKeys empties and refills it while the top bar stays in place.
    keysContainer = new RelativeLayout(context);
    keysContainer.setGravity(Gravity.CENTER);
    keysContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    keysContainer.setBackgroundColor(0xff7e7e7e);
    
    mainLayout.addView(topLayout);
    mainLayout.addView(keysContainer);
    return mainLayout;
  }

  private void initView(Context context){
    // A non-focusable popup leaves input focus with the window underneath it.
    setBackgroundDrawable(new ColorDrawable());
    setFocusable(false);
    View mainLayout = createKeyboardLayout(context);
    setContentView(mainLayout);
    setWidth(screenWidth);
    setHeight(keyboardHeight);
    setAnimationStyle(android.R.style.Animation_InputMethod);
    
    // Keys are built last because refreshKeys needs the typeButton and keysContainer created by
    // the layout step.
    refreshKeys(context);
  }
  
  /**
   * Acts on the static instance, which is the only object the private constructor lets getInstance
   * create.
   */
  public void dismissIfShowing(){
    if (instance != null && instance.isShowing()){
      instance.dismiss();
    }
  }
  
  // Letter grid: 3 rows of 10; slot 20 is the case switch, 27 delete, 28 a double-width OK key.
  private void fillLetterKeys(Context context, boolean isCapital) {
    // The key area is the three quarters of the height below the top bar, split into 3 rows. For
    // example, a 640 px board gives (640 - 160) / 3 = 160 px keys, each 108 px wide on a 1080 px
    // screen.
    int keyWidth = screenWidth / 10;
    int keyHeight = (keyboardHeight - (keyboardHeight >> 2)) / 3;
    for (int y = 0; y < 3; y++){
      int topMargin = keyHeight * y;
      for (int x = 0; x < 10; x++){
        int leftMargin = keyWidth * x;
        KeyButton element = null;
        // Slot and letter index coincide up to 19. Past the case key at slot 20, each slot reads
        // the letter one index back, so slots 21-26 show letters 20-25.
        if (y * 10 + x < 20) {
          element = new KeyButton(context,
              isCapital ? 
              String.valueOf((char) shuffledLetters[y*10+x]).toUpperCase():String.valueOf((char) shuffledLetters[y*10+x]),
              keyWidth, keyHeight, leftMargin, topMargin);
          element.setTag(strStrTag);
          element.setOnClickListener(this);
        }else if (y * 10 + x > 20 && y * 10 + x < shuffledLetters.length+1) {
          element = new KeyButton(context,
              isCapital ? 
              String.valueOf((char) shuffledLetters[y*10+x-1]).toUpperCase():String.valueOf((char) shuffledLetters[y*10+x-1]),
                  keyWidth, keyHeight, leftMargin, topMargin);
          element.setTag(strStrTag);
          element.setOnClickListener(this);
        }else if (y * 10 + x == 20){
          element = new KeyButton(context, "strKeyboardChange", keyWidth, keyHeight, leftMargin, topMargin);
          element.setTag(strChangeTag);
          element.setOnClickListener(this);
        }else if (y * 10 + x == 27){
          element = new KeyButton(context, "strKeyboardDelete", keyWidth, keyHeight, leftMargin, topMargin);
          element.setTag(strDeleteTag);
          element.setOnClickListener(this);
        }else if (y * 10 + x == 28){
          element = new KeyButton(context, "OK", keyWidth<<1, keyHeight, leftMargin, topMargin);
          element.setTag(strOkTag);
          element.setOnClickListener(this);
          // Skips slot 29, which the double-width OK key already covers.
          x++;
        }
        // Set on every key, so the bar shows 123 whenever letters are up.
        typeButton.setText("123");
        keysContainer.addView(element);
      }
    }
  }
  
  // Number grid: 3 rows of 4; slots 0-9 are digits, 10 is back, 11 is OK.
  private void fillNumberKeys(Context context) {
    int keyWidth = screenWidth / 4;
    int keyHeight = (keyboardHeight - (keyboardHeight >> 2)) / 3;
    for (int y = 0; y < 3; y++){
      int topMargin = keyHeight * y;
      for (int x = 0; x < 4; x++){
        int leftMargin = keyWidth * x;
        KeyButton element = null;
        // Slots 0-9 take the permuted digits; for example, y=2, x=1 is slot 9, the last digit.
        if (y * 4 + x < shuffledNumbers.length) {
          element = new KeyButton(context, String.valueOf(shuffledNumbers[y*4+x]), keyWidth, keyHeight, leftMargin, topMargin);
          element.setTag(numberNumberTag);
          element.setOnClickListener(this);
        }else if (y * 4 + x == 10){
          element = new KeyButton(context, "numberKeyboardBack", keyWidth, keyHeight, leftMargin, topMargin);
          element.setTag(numberBackTag);
          element.setOnClickListener(this);
        }else if (y * 4 + x == 11){
          element = new KeyButton(context, "OK", keyWidth, keyHeight, leftMargin, topMargin);
          element.setTag(numberOkTag);
          element.setOnClickListener(this);
        }
        typeButton.setText("ABC");
        keysContainer.addView(element);
      }
    }
  }
  
  public void setKeyboardType(KEYBOARD_TYPE type){
    keyboardType = type;
    // Rebuilds the whole key grid at once from fresh copies of the source arrays.
    refreshKeys(context);
  }
  
  public void setShuffled(boolean shuffled){
    this.shuffled = shuffled;
    refreshKeys(context);
  }
  
  public void setTypeChooseLocked(boolean locked){
    // Only blocks the type button; the case key on the letter grid stays active.
    typeButton.setEnabled(!locked);
  }
  
  public void setTagListener(TagListener listener) {
    this.tagListener = listener;
  }
  
  private void appendInfo(String shortValue){
    // Without a target view, typed keys are dropped without effect.
    if (securityView != null)
      securityView.addOneInfo(shortValue);
  }
  
  private void deleteLastInfo(){
    if (securityView != null)
      securityView.deleteOneInfo();
  }
  
  // Shuffles the array in place by swapping each tail slot with a random earlier one.
  private int[] shuffle(int[] sequence){
    Random random = new Random();
    int count = sequence.length;
    int randomIndex;
    int tmp;
    for (int i=0; i<count; i++){
      // With 10 digits, step 0 swaps a random slot from 0-9 into slot 9, step 1 a slot from 0-8
      // into slot 8, and so on down to slot 0.
      randomIndex = Math.abs(random.nextInt(count-i));
      tmp = sequence[randomIndex];
      sequence[randomIndex] = sequence[count-i-1];
      sequence[count-i-1] = tmp;
    }
    return sequence;
  }
  
  private void refreshKeys(Context context){
    // The copies are reset from the sources first, so a refresh never permutes an already permuted
    // array.
    System.arraycopy(numberDigits, 0, shuffledNumbers, 0, numberDigits.length);
    System.arraycopy(letterCodes, 0, shuffledLetters, 0, letterCodes.length);
    if (!shuffled){
      shuffledNumbers = shuffle(shuffledNumbers);
      shuffledLetters = shuffle(shuffledLetters);
    }
    // Old keys are removed before the fill methods add new ones at absolute margins.
    keysContainer.removeAllViews();
    if (KEYBOARD_TYPE.NUMBER.equals(keyboardType)){
      fillNumberKeys(context);
    }else if (KEYBOARD_TYPE.CAPITAL_STRING.equals(keyboardType)){
      fillLetterKeys(context, true);
    } else if (KEYBOARD_TYPE.LITTLE_STRING.equals(keyboardType)){
      fillLetterKeys(context, false);
    }
  }

  @Override
  public void onClick(View v) {
   try{
    // The type button toggles between numbers and lower-case letters only; capitals are reached
    // through the case key.
    if (typeChooseTag.equals(v.getTag())){
      if (KEYBOARD_TYPE.NUMBER.equals(keyboardType)) {
        keyboardType = KEYBOARD_TYPE.LITTLE_STRING;
      } else {
        keyboardType = KEYBOARD_TYPE.NUMBER;
      }
      setKeyboardType(keyboardType);
    } else if (hideTag.equals(v.getTag()) || numberOkTag.equals(v.getTag()) || strOkTag.equals(v.getTag()) ) {
      if (isShowing())
        instance.dismiss();
    } else if (numberNumberTag.equals(v.getTag()) || strStrTag.equals(v.getTag())){
      // The key's own value is passed on, so its position in the shuffled grid does not matter.
      appendInfo(((KeyButton)v).getValue());
    } else if (numberBackTag.equals(v.getTag()) || strDeleteTag.equals(v.getTag())){
      deleteLastInfo();
    } else if (strChangeTag.equals(v.getTag()) ){
      // On the number grid this toggles nothing but still rebuilds the keys.
      if (KEYBOARD_TYPE.CAPITAL_STRING.equals(keyboardType)){
        keyboardType = KEYBOARD_TYPE.LITTLE_STRING;
      }else if (KEYBOARD_TYPE.LITTLE_STRING.equals(keyboardType)){
        keyboardType = KEYBOARD_TYPE.CAPITAL_STRING;
      }
      refreshKeys(context);
    }
    // Runs for every click, whether or not the tag matched a branch, including after a dismiss.
    if (tagListener != null) {
      tagListener.onTagClicked(v.getTag().toString());
    }
   }catch(Exception e){
     Utils.printException(e);
   }
  }
  
}
