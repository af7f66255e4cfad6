/*
 * Exposes a fixed set of ad SDK accessors and listener setters to a script engine, and resolves
 * script-visible type names to Java classes. buildFunctionMap binds each script function name to a
 * ScriptFunction that casts its positional arguments and calls one of the package-level static
 * wrappers. Each wrapper calls a private helper that makes the actual call on FiveAdInterface,
 * AdMetadata, AdvertiserSource or AdSdkInfo. Function and type names are built at run time by the
 * two string decoders, which share static lock-guarded cipher state. Every method also advances
 * the shared counters stateIndex and flowIndex and branches on their parity.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.five_corp.ad.AdActivity;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdInterstitialEventListener;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdLoadListener;
import com.five_corp.ad.FiveAdState;
import com.five_corp.ad.FiveAdVideoRewardEventListener;
import com.five_corp.ad.FiveAdViewEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import r8.AdDisplayType;
import r8.AdMetadata;
import r8.AdSdkInfo;
import r8.AdSourceType;
import r8.AdvertiserSource;
import r8.CreativeType;

/**
 * Script bridge for the ad SDK; the constructor passes its string straight to ScriptBridgeBase,
 * and the two overridden hooks provide the function table and the type lookup.
 */
public final class FiveAdBridge
  extends ScriptBridgeBase
{
  /**
   * stateIndex and flowIndex are static counters shared by all methods and instances; each update
   * takes a sum of non-negative values modulo 128, so both stay in 0..127.
   */
  private static int stateIndex = 1;
  private static long decodeLong = 0L;
  /**
   * decodeKey is mixed into every character by decodeStringWithKey; decodeLong, decodeChar and
   * decodeIndex are mixed into every character by decodeString.
   */
  private static long decodeKey = -8983181033830927815L;
  private static int flowIndex = 0;
  private static char decodeChar = '\000';
  private static int decodeIndex = 1538894784;

  public FiveAdBridge(String paramString)
  {
    super(paramString);
  }

  /**
   * Script entry point for the SDK info singleton; the value comes from newSdkInfoOrNull, which
   * reads AdSdkInfo.getInstance().
   */
  static AdSdkInfo newSdkInfo()
  {
    stateIndex = (flowIndex + 37) % 128;
    AdSdkInfo localAdSdkInfo = newSdkInfoOrNull();
    flowIndex = (stateIndex + 31) % 128;
    if (flowIndex % 2 != 0) {
      throw null;
    }
    return localAdSdkInfo;
  }
  
  /**
   * Reads the slot id straight from the ad interface; the public slotId wrapper is the only caller
   * shown.
   */
  private static String slotIdOf(FiveAdInterface paramFiveAdInterface)
  {
    stateIndex = (flowIndex + 49) % 128;
    String str = paramFiveAdInterface.getSlotId();
    flowIndex = (stateIndex + 37) % 128;
    if (flowIndex % 2 != 0) {
      throw null;
    }
    return str;
  }
  
  /**
   * The parity of flowIndex + 75 decides the path, and only the odd path returns getAdParameter's
   * result.
   */
  private static String adParameterOf(FiveAdInterface paramFiveAdInterface)
  {
    int j = flowIndex + 75;
    stateIndex = j % 128;
    if (j % 2 != 0) {
      return paramFiveAdInterface.getAdParameter();
    }
    paramFiveAdInterface.getAdParameter();
    throw null;
  }
  
  /**
   * Returns the ad's tag string from getFiveAdTag for the fiveAdTag wrapper.
   */
  private static String fiveAdTagOf(FiveAdInterface paramFiveAdInterface)
  {
    stateIndex = (flowIndex + 3) % 128;
    String str = paramFiveAdInterface.getFiveAdTag();
    flowIndex = (stateIndex + 23) % 128;
    if (flowIndex % 2 != 0) {
      throw null;
    }
    return str;
  }
  
  /**
   * Creative type lookup used by creativeTypeOfChecked; only the odd-sum path returns the value.
   */
  private static CreativeType creativeTypeOf(FiveAdInterface paramFiveAdInterface)
  {
    int i = flowIndex + 115;
    stateIndex = i % 128;
    if (i % 2 != 0)
    {
      CreativeType localCreativeType = paramFiveAdInterface.getCreativeType();
      flowIndex = (stateIndex + 3) % 128;
      return localCreativeType;
    }
    paramFiveAdInterface.getCreativeType();
    throw null;
  }
  
  /**
   * Unlike most helpers, this one returns the listener without branching on the counters.
   */
  private static FiveAdListener listenerOf(FiveAdInterface paramFiveAdInterface)
  {
    flowIndex = (stateIndex + 7) % 128;
    FiveAdListener localFiveAdListener = paramFiveAdInterface.getListener();
    stateIndex = (flowIndex + 63) % 128;
    return localFiveAdListener;
  }
  
  /**
   * Reads the public value field of AdMetadata directly rather than through a getter.
   */
  private static String readAdValue(AdMetadata paramAdMetadata)
  {
    int j = stateIndex + 113;
    flowIndex = j % 128;
    int i = j % 2;
    String str = paramAdMetadata.value;
    if (i != 0) {
      throw null;
    }
    return str;
  }
  
  /**
   * Both counters are computed from the same flowIndex value, so the parity tested here matches
   * the value just stored in stateIndex.
   */
  private static String advertiserNameOf(AdvertiserSource paramAdvertiserSource)
  {
    stateIndex = (flowIndex + 37) % 128;
    int j = flowIndex + 37;
    if (j % 2 != 0) {
      return paramAdvertiserSource.getAdvertiserName();
    }
    paramAdvertiserSource.getAdvertiserName();
    throw null;
  }
  
  /**
   * Script-facing wrapper for creativeTypeOf; it passes the resolved CreativeType back unchanged.
   */
  static CreativeType creativeTypeOfChecked(FiveAdInterface paramFiveAdInterface)
  {
    flowIndex = (stateIndex + 47) % 128;
    CreativeType localCreativeType = creativeTypeOf(paramFiveAdInterface);
    int i = flowIndex + 117;
    stateIndex = i % 128;
    if (i % 2 == 0) {
      throw null;
    }
    return localCreativeType;
  }

  /**
   * Wrapper reached from the script function that returns the ad tag.
   */
  static String fiveAdTag(FiveAdInterface paramFiveAdInterface)
  {
    stateIndex = (flowIndex + 105) % 128;
    String str = fiveAdTagOf(paramFiveAdInterface);
    int i = flowIndex + 45;
    stateIndex = i % 128;
    if (i % 2 == 0) {
      int j = 9 / 0;
    }
    return str;
  }

  /**
   * Wrapper reached from the script function that takes an AdMetadata as its first argument.
   */
  static String adValue(AdMetadata paramAdMetadata)
  {
    flowIndex = (stateIndex + 73) % 128;
    String str = readAdValue(paramAdMetadata);
    int i = flowIndex + 3;
    stateIndex = i % 128;
    if (i % 2 == 0) {
      throw null;
    }
    return str;
  }

  /**
   * Calls listenerOf on both branches, so getListener is always invoked on the ad before the
   * parity decides the outcome.
   */
  static FiveAdListener listener(FiveAdInterface paramFiveAdInterface)
  {
    int i = flowIndex + 65;
    stateIndex = i % 128;
    if (i % 2 == 0)
    {
      listenerOf(paramFiveAdInterface);
      throw null;
    }
    FiveAdListener localFiveAdListener = listenerOf(paramFiveAdInterface);
    stateIndex = (flowIndex + 85) % 128;
    return localFiveAdListener;
  }

  /**
   * Wrapper for the slot id script function; the result of getSlotId is returned unchanged.
   */
  static String slotId(FiveAdInterface paramFiveAdInterface)
  {
    stateIndex = (flowIndex + 67) % 128;
    String str = slotIdOf(paramFiveAdInterface);
    int i = flowIndex + 5;
    stateIndex = i % 128;
    if (i % 2 == 0) {
      throw null;
    }
    return str;
  }

  /**
   * Wrapper for the ad parameter script function; it delegates to adParameterOf.
   */
  static String adParameter(FiveAdInterface paramFiveAdInterface)
  {
    stateIndex = (flowIndex + 93) % 128;
    String str = adParameterOf(paramFiveAdInterface);
    int i = flowIndex + 7;
    stateIndex = i % 128;
    if (i % 2 == 0) {
      throw null;
    }
    return str;
  }

  /**
   * Ends by updating stateIndex without a parity test, so a successful lookup always returns the
   * advertiser name.
   */
  static String advertiserName(AdvertiserSource paramAdvertiserSource)
  {
    stateIndex = (flowIndex + 59) % 128;
    String str = advertiserNameOf(paramAdvertiserSource);
    stateIndex = (flowIndex + 7) % 128;
    return str;
  }

  /**
   * Installs a load listener through bindLoadListener; the parity is taken before the bind, so the
   * listener is set on the ad in either case.
   */
  static void setLoadListener(FiveAdInterface paramFiveAdInterface, FiveAdLoadListener paramFiveAdLoadListener)
  {
    int i = flowIndex + 83;
    stateIndex = i % 128;
    int j = i % 2;
    bindLoadListener(paramFiveAdInterface, paramFiveAdLoadListener);
    if (j == 0) {
      throw null;
    }
  }

  /**
   * Installs the general ad listener through bindListener, whose result comes back to the script
   * as null.
   */
  static void setListener(FiveAdInterface paramFiveAdInterface, FiveAdListener paramFiveAdListener)
  {
    int i = flowIndex + 97;
    stateIndex = i % 128;
    int j = i % 2;
    bindListener(paramFiveAdInterface, paramFiveAdListener);
    if (j == 0) {
      throw null;
    }
  }

  /**
   * Performs the bind before testing the parity, so setViewEventListener has already reached the
   * ad whichever branch follows.
   */
  static void setViewEventListener(FiveAdInterface paramFiveAdInterface, FiveAdViewEventListener paramFiveAdViewEventListener)
  {
    int i = stateIndex + 119;
    flowIndex = i % 128;
    int j = i % 2;
    bindViewEventListener(paramFiveAdInterface, paramFiveAdViewEventListener);
    if (j != 0) {
      int m = 1 / 0;
    }
    int k = flowIndex + 75;
    stateIndex = k % 128;
    if (k % 2 == 0) {
      throw null;
    }
  }
  
  /**
   * Calls setListener on the ad; the counters are updated after the call.
   */
  private static void bindListener(FiveAdInterface paramFiveAdInterface, FiveAdListener paramFiveAdListener)
  {
    stateIndex = (flowIndex + 69) % 128;
    paramFiveAdInterface.setListener(paramFiveAdListener);
    flowIndex = (stateIndex + 13) % 128;
    if (flowIndex % 2 != 0) {
      int i = 78 / 0;
    }
  }
  
  /**
   * Binds the load listener with no parity branch; only stateIndex is advanced.
   */
  private static void bindLoadListener(FiveAdInterface paramFiveAdInterface, FiveAdLoadListener paramFiveAdLoadListener)
  {
    stateIndex = (flowIndex + 57) % 128;
    paramFiveAdInterface.setLoadListener(paramFiveAdLoadListener);
    stateIndex = (flowIndex + 125) % 128;
  }
  
  /**
   * Binds the view event listener, then advances both counters.
   */
  private static void bindViewEventListener(FiveAdInterface paramFiveAdInterface, FiveAdViewEventListener paramFiveAdViewEventListener)
  {
    flowIndex = (stateIndex + 1) % 128;
    paramFiveAdInterface.setViewEventListener(paramFiveAdViewEventListener);
    stateIndex = (flowIndex + 49) % 128;
    if (stateIndex % 2 == 0) {
      throw null;
    }
  }
  
  /**
   * Both branches call AdSdkInfo.getInstance(); the parity of flowIndex + 99 picks the path.
   */
  private static AdSdkInfo newSdkInfoOrNull()
  {
    int j = flowIndex + 99;
    stateIndex = j % 128;
    if (j % 2 != 0) {
      return AdSdkInfo.getInstance();
    }
    AdSdkInfo localAdSdkInfo = AdSdkInfo.getInstance();
    int i = 50 / 0;
    return localAdSdkInfo;
  }
  
  // Decodes an obfuscated string with a single rolling integer key.
  private static String decodeStringWithKey(String paramString, int i)
  {
    // A null input leaves the array null, and the length read inside the lock then raises
    // NullPointerException.
    char[] arrayOfChar2 = (char[])(paramString != null ? paramString.toCharArray() : paramString);
    // The shared key and index in CipherStateB are updated only inside this block, so two decodes
    // on different threads do not interleave their state.
    synchronized (CipherStateB.lock)
    {
      CipherStateB.key = i;
      char[] arrayOfChar1 = new char[arrayOfChar2.length];
      CipherStateB.index = 0;
      for (;;)
      {
        int j = CipherStateB.index;
        if (j >= arrayOfChar2.length) {
          break;
        }
        // Each output char is input ^ (index * key) ^ decodeKey. The long result is cast to char,
        // so only its low 16 bits survive. For example, at index 2 the char is XORed with 2 * key
        // and then with decodeKey.
        int k = arrayOfChar2[j];
        i = CipherStateB.index;
        int m = CipherStateB.key;
        long l = decodeKey;
        arrayOfChar1[j] = ((char)(k ^ i * m ^ l));
        CipherStateB.index += 1;
      }
      String str = new String(arrayOfChar1);
      return str;
    }
  }
  
  // Decodes an obfuscated string using a four-char state that is mixed on every step.
  private static String decodeString(String paramString1, char paramChar, String paramString2, int paramInt, String paramString3)
  {
    // Each string is copied into its own char array, and a null argument becomes a null array.
    char[] arrayOfChar4 = (char[])(paramString3 != null ? paramString3.toCharArray() : paramString3);
    char[] arrayOfChar3 = (char[])(paramString2 != null ? paramString2.toCharArray() : paramString2);
    char[] arrayOfChar2 = (char[])(paramString1 != null ? paramString1.toCharArray() : paramString1);
    // Precondition: both state strings must hold at least four chars, since indexes 0 to 3 of
    // their copies are read and written.
    synchronized (CipherStateA.lock)
    {
      // Works on clones of the two four-char state arrays, so the per-call arrays built above stay
      // unchanged while the state is mutated below.
      char[] arrayOfChar5 = (char[])arrayOfChar4.clone();
      char[] arrayOfChar1 = (char[])arrayOfChar3.clone();
      // Seeds the state before the loop: the first char of one array is XORed with paramChar, and
      // paramInt is added to the third char of the other.
      arrayOfChar5[0] = ((char)(paramChar ^ arrayOfChar5[0]));
      arrayOfChar1[2] = ((char)(arrayOfChar1[2] + (char)paramInt));
      paramInt = arrayOfChar2.length;
      char[] arrayOfChar6 = new char[paramInt];
      for (CipherStateA.index = 0; CipherStateA.index < paramInt; CipherStateA.index += 1)
      {
        int j = CipherStateA.index;
        // For position j, the next state is built from slots j % 4, (j + 2) % 4 and (j + 3) % 4.
        // For example, j = 5 uses slots 1, 3 and 0.
        int m = (j + 2) % 4;
        int i = (j + 3) % 4;
        // A linear step with multiplier 32718: the remainder modulo 65535 becomes the keystream
        // char c. The matching quotient below is carried into the other array.
        char c = (char)((arrayOfChar5[(j % 4)] * 32718 + arrayOfChar1[m]) % 65535);
        CipherStateA.lastChar = c;
        arrayOfChar1[i] = ((char)((arrayOfChar5[i] * 32718 + arrayOfChar1[m]) / 65535));
        arrayOfChar5[i] = c;
        int k = CipherStateA.index;
        // The output char is c XORed with the input char and the three static mixing values,
        // truncated to 16 bits.
        arrayOfChar6[k] = ((char)(int)(c ^ arrayOfChar2[k] ^ decodeLong ^ decodeIndex ^ decodeChar));
      }
      return new String(arrayOfChar6);
    }
  }
  
  @Override
  public final String getSdkVersion()
  {
    // Only the odd branch returns AdSdkInfo.getSdkVersion(); the counters are shared with every
    // other method.
    int j = flowIndex + 103;
    stateIndex = j % 128;
    if (j % 2 != 0)
    {
      String str = AdSdkInfo.getSdkVersion();
      flowIndex = (stateIndex + 7) % 128;
      return str;
    }
    AdSdkInfo.getSdkVersion();
    throw null;
  }
  
  @Override
  final Map<String, ScriptFunction> buildFunctionMap()
  {
    // A fresh map is built on every call; if two decoded names were equal, the later put would
    // replace the earlier function.
    Map<String, ScriptFunction> localMap = new HashMap<>();
    FiveAdBridge localFiveAdBridge = this;
    // Each key is decoded at run time and interned, so lookups match the same interned string when
    // compared by identity.
    localMap.put(decodeString("", (char)(ViewConfiguration.getScrollBarSize() >> 8), "\000\000\000\000", AndroidCharacter.getMirror('0') - 48, "").intern(), new ScriptFunction()
    {
      @Override
      public final Object call(List<Object> paramAnonymousList, ScriptContext paramAnonymousScriptContext)
      {
        // Arguments are positional: index 0 is cast to the expected type. A wrong type raises
        // ClassCastException, and a shorter list raises IndexOutOfBoundsException.
        return FiveAdBridge.adValue((AdMetadata)paramAnonymousList.get(0));
      }
    });
    localMap.put(decodeString("", (char)(ViewConfiguration.getScrollBarFadeDuration() >> 16), "\000\000\000\000", ExpandableListView.getPackedPositionType(0L), "").intern(), new ScriptFunction()
    {
      @Override
      public final Object call(List<Object> paramAnonymousList, ScriptContext paramAnonymousScriptContext)
      {
        return FiveAdBridge.slotId((FiveAdInterface)paramAnonymousList.get(0));
      }
    });
    localMap.put(decodeStringWithKey("", 58099 - (ViewConfiguration.getTouchSlop() >> 8)).intern(), new ScriptFunction()
    {
      @Override
      public final Object call(List<Object> paramAnonymousList, ScriptContext paramAnonymousScriptContext)
      {
        return FiveAdBridge.fiveAdTag((FiveAdInterface)paramAnonymousList.get(0));
      }
    });
    localMap.put(decodeStringWithKey("", 44839 - (ViewConfiguration.getEdgeSlop() >> 16)).intern(), new ScriptFunction()
    {
      @Override
      public final Object call(List<Object> paramAnonymousList, ScriptContext paramAnonymousScriptContext)
      {
        return FiveAdBridge.creativeTypeOfChecked((FiveAdInterface)paramAnonymousList.get(0));
      }
    });
    localMap.put(decodeString("", (char)(TextUtils.getOffsetAfter("", 0) + 64474), "\000\000\000\000", Color.alpha(0) - 1154598813, "").intern(), new ScriptFunction()
    {
      @Override
      public final Object call(List<Object> paramAnonymousList, ScriptContext paramAnonymousScriptContext)
      {
        return FiveAdBridge.adParameter((FiveAdInterface)paramAnonymousList.get(0));
      }
    });
    localMap.put(decodeStringWithKey("", View.MeasureSpec.getMode(0) + 52051).intern(), new ScriptFunction()
    {
      @Override
      public final Object call(List<Object> paramAnonymousList, ScriptContext paramAnonymousScriptContext)
      {
        return FiveAdBridge.listener((FiveAdInterface)paramAnonymousList.get(0));
      }
    });
    localMap.put(decodeString("", (char)((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 10807), "\000\000\000\000", View.resolveSize(0, 0), "").intern(), new ScriptFunction()
    {
      @Override
      public final Object call(List<Object> paramAnonymousList, ScriptContext paramAnonymousScriptContext)
      {
        // Setter functions read the ad from index 0 and the listener from index 1, and return null
        // to the script because they produce no value.
        FiveAdBridge.setListener((FiveAdInterface)paramAnonymousList.get(0), (FiveAdListener)paramAnonymousList.get(1));
        return null;
      }
    });
    long l = Process.getElapsedCpuTime();
    // The key argument is offset by the sign of the process CPU time, -1, 0 or 1, computed just
    // above.
    localMap.put(decodeStringWithKey("", (l < 0L ? -1 : l == 0L ? 0 : 1) + 55242).intern(), new ScriptFunction()
    {
      @Override
      public final Object call(List<Object> paramAnonymousList, ScriptContext paramAnonymousScriptContext)
      {
        // This entry ignores its arguments and returns the SDK info singleton.
        return FiveAdBridge.newSdkInfo();
      }
    });
    localMap.put(decodeStringWithKey("", 8111 - (ViewConfiguration.getPressedStateDuration() >> 16)).intern(), new ScriptFunction()
    {
      @Override
      public final Object call(List<Object> paramAnonymousList, ScriptContext paramAnonymousScriptContext)
      {
        return FiveAdBridge.advertiserName((AdvertiserSource)paramAnonymousList.get(0));
      }
    });
    localMap.put(decodeString("", (char)(TextUtils.indexOf("", "", 0, 0) + 12454), "\000\000\000\000", Drawable.resolveOpacity(0, 0) + 11987721, "").intern(), new ScriptFunction()
    {
      @Override
      public final Object call(List<Object> paramAnonymousList, ScriptContext paramAnonymousScriptContext)
      {
        // Same two-argument shape as the other setters: ad first, load listener second.
        FiveAdBridge.setLoadListener((FiveAdInterface)paramAnonymousList.get(0), (FiveAdLoadListener)paramAnonymousList.get(1));
        return null;
      }
    });
    localMap.put(decodeString("", (char)(ViewConfiguration.getPressedStateDuration() >> 16), "\000\000\000\000", KeyEvent.getMaxKeyCode() >> 16, "").intern(), new ScriptFunction()
    {
      @Override
      public final Object call(List<Object> paramAnonymousList, ScriptContext paramAnonymousScriptContext)
      {
        // View event listeners are bound in the same way as the two other setters; the call
        // returns null.
        FiveAdBridge.setViewEventListener((FiveAdInterface)paramAnonymousList.get(0), (FiveAdViewEventListener)paramAnonymousList.get(1));
        return null;
      }
    });
    // The parity check happens after all eleven entries are added, so the map is complete before
    // the branch.
    int i = stateIndex + 49;
    flowIndex = i % 128;
    if (i % 2 != 0) {
      throw null;
    }
    return localMap;
  }
  
  // Resolves a script-visible type name to the class it stands for.
  @Override
  final Class classForName(String paramString)
  {
    int j = stateIndex + 97;
    flowIndex = j % 128;
    // paramString must be non-null because hashCode is called before any other check; the hash is
    // then used to pick a candidate name.
    int hashCode = paramString.hashCode();
    if (j % 2 != 0) {
      int k = 53 / 0;
    }
    // i stays -1 unless a candidate name matches, and -1 falls to the default case below.
    int i = -1;
    // The hash only narrows the choice. Each case then confirms with equals against a decoded
    // name, so a different string with the same hash still yields -1.
    switch (hashCode)
    {
    case 2104624789: 
      if (paramString.equals(decodeString("", (char)(32187 - (ViewConfiguration.getPressedStateDuration() >> 16)), "\000\000\000\000", ExpandableListView.getPackedPositionChild(0L) + 1, "").intern())) {
        i = 0;
      }
      break;
    case 1942443945: 
      if (paramString.equals(decodeStringWithKey("", 7992 - ImageFormat.getBitsPerPixel(0)).intern())) {
        i = 1;
      }
      break;
    case 1835584239: 
    {
      float scrollFriction = ViewConfiguration.getScrollFriction();
      if (paramString.equals(decodeString("", (char)((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 12460), "\000\000\000\000", ViewConfiguration.getTapTimeout() >> 16, "").intern())) {
        i = 11;
      }
      break;
    }
    case 1508614908: 
    {
      long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
      if (paramString.equals(decodeString("", (char)(-1 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)), "\000\000\000\000", 1745777887 - ImageFormat.getBitsPerPixel(0), "").intern())) {
        i = 10;
      }
      break;
    }
    case 1252059573: 
      if (paramString.equals(decodeStringWithKey("", 5939 - (ViewConfiguration.getScrollBarSize() >> 8)).intern()))
      {
        flowIndex = (stateIndex + 17) % 128;
        i = 9;
      }
      break;
    case 890103511: 
    {
      char c = (char)(-1 - ExpandableListView.getPackedPositionChild(0L));
      float complexToFloat = TypedValue.complexToFloat(0);
      if (paramString.equals(decodeString("", c, "\000\000\000\000", 1519817406 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1), "").intern())) {
        i = 4;
      }
      break;
    }
    case 636996201: 
    {
      long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
      if (paramString.equals(decodeString("", (char)(48865 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)), "\000\000\000\000", ViewConfiguration.getDoubleTapTimeout() >> 16, "").intern())) {
        i = 8;
      }
      break;
    }
    case -6611420: 
      if (paramString.equals(decodeStringWithKey("", 45007 - ExpandableListView.getPackedPositionGroup(0L)).intern())) {
        i = 6;
      }
      break;
    case -189625759: 
    {
      float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
      if (paramString.equals(decodeStringWithKey("", (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 42323).intern())) {
        i = 7;
      }
      break;
    }
    case -295916403: 
      if (paramString.equals(decodeString("", (char)((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 30652), "\000\000\000\000", (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 702959057, "").intern())) {
        i = 15;
      }
      break;
    case -624329424: 
      if (paramString.equals(decodeStringWithKey("", Drawable.resolveOpacity(0, 0) + 18229).intern())) {
        i = 3;
      }
      break;
    case -735613671: 
      if (paramString.equals(decodeString("", (char)(809 - (byte)KeyEvent.getModifierMetaStateMask()), "\000\000\000\000", View.resolveSize(0, 0) - 2104003695, "").intern()))
      {
        stateIndex = (flowIndex + 105) % 128;
        i = 14;
      }
      break;
    case -853874964: 
      if (paramString.equals(decodeStringWithKey("", TextUtils.getOffsetAfter("", 0) + 26813).intern())) {
        i = 5;
      }
      break;
    case -939888073: 
    {
      float length = PointF.length(0.0F, 0.0F);
      if (paramString.equals(decodeStringWithKey("", (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 12473).intern())) {
        i = 2;
      }
      break;
    }
    case -962125644: 
    {
      long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
      if (paramString.equals(decodeString("", (char)(packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1), "\000\000\000\000", Color.green(0) + 1686834861, "").intern()))
      {
        int k = stateIndex + 69;
        flowIndex = k % 128;
        i = k % 2 != 0 ? 121 : 12;
      }
      break;
    }
    case -1782131271: 
      if (paramString.equals(decodeStringWithKey("", (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 32441).intern()))
      {
        stateIndex = (flowIndex + 95) % 128;
        i = 16;
      }
      break;
    case -1836618638: 
      if (paramString.equals(decodeString("", (char)Color.green(0), "\000\000\000\000", ExpandableListView.getPackedPositionType(0L), "").intern())) {
        i = 13;
      }
      break;
    }
    // Second stage: the matched index selects the class returned to the script engine.
    switch (i)
    {
    case 0: 
      return AdSdkInfo.class;
    case 1: 
      return CreativeType.class;
    case 2: 
      return AdMetadata.class;
    // Two different names resolve to AdvertiserSource.
    case 3: 
    case 4: 
      return AdvertiserSource.class;
    case 5: 
      return FiveAdFormat.class;
    case 6: 
      return FiveAdInterface.class;
    case 7: 
      return AdSourceType.class;
    case 8: 
      return FiveAdListener.class;
    case 9: 
      return AdDisplayType.class;
    case 10: 
      return FiveAdState.class;
    case 11: 
      return FiveAdLoadListener.class;
    case 12: 
      return FiveAdViewEventListener.class;
    // Two different names resolve to AdActivity.
    case 13: 
    case 14: 
      return AdActivity.class;
    case 15: 
      return FiveAdInterstitialEventListener.class;
    case 16: 
      return FiveAdVideoRewardEventListener.class;
    // Names with no match return null instead of throwing.
    default: 
      return null;
    }
  }
}
