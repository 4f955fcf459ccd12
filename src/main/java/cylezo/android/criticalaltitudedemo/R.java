package cylezo.android.criticalaltitudedemo;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int primaryTextColor=0x7f010001;
        public static final int secondaryTextColor=0x7f010002;
        public static final int keywords=0x7f010003;
        public static final int refreshInterval=0x7f010004;
    };
    public static final class drawable {
        public static final int bomber=0x7f020000;
        public static final int buildings=0x7f020001;
        public static final int buildings_512=0x7f020002;
        public static final int burnbeardev=0x7f020003;
        public static final int cirrus=0x7f020004;
        public static final int cirrus_low=0x7f020005;
        public static final int critical_altitude=0x7f020006;
        public static final int critical_altitude_800=0x7f020007;
        public static final int east1=0x7f020008;
        public static final int east2=0x7f020009;
        public static final int east3=0x7f02000a;
        public static final int effects=0x7f02000b;
        public static final int icon=0x7f02000c;
        public static final int map1=0x7f02000d;
        public static final int map1normal=0x7f02000e;
        public static final int map2=0x7f02000f;
        public static final int map2normal=0x7f020010;
        public static final int map3=0x7f020011;
        public static final int map3normal=0x7f020012;
        public static final int north1=0x7f020013;
        public static final int north2=0x7f020014;
        public static final int north3=0x7f020015;
        public static final int plane_texture=0x7f020016;
        public static final int plane_texture2=0x7f020017;
        public static final int plane_texture2_256=0x7f020018;
        public static final int plane_texture3=0x7f020019;
        public static final int plane_texture3_256=0x7f02001a;
        public static final int plane_texture4=0x7f02001b;
        public static final int plane_texture4_256=0x7f02001c;
        public static final int plane_texture_256=0x7f02001d;
        public static final int west1=0x7f02001e;
        public static final int west2=0x7f02001f;
        public static final int west3=0x7f020020;
    };
    public static final class id {
        public static final int start_button=0x7f050000;
        public static final int options_button=0x7f050001;
        public static final int exit_button=0x7f050002;
        public static final int ad=0x7f050003;
        public static final int text=0x7f050004;
        public static final int vibText=0x7f050005;
        public static final int vibSpinner=0x7f050006;
        public static final int posText=0x7f050007;
        public static final int spinner=0x7f050008;
        public static final int drawText=0x7f050009;
        public static final int checkbox=0x7f05000b;
        public static final int drawDistance=0x7f05000a;
    };
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int options=0x7f030001;
        public static final int splashscreen=0x7f030002;
    };
    public static final class string {
        public static final int hello=0x7f040000;
        public static final int app_name=0x7f040001;
        public static final int positions=0x7f040002;
        public static final int onoff=0x7f040003;
    };
    public static final class styleable {
        /** Attributes that can be used with a com_admob_android_ads_AdView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_backgroundColor bgcolor}</code></td><td></td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_keywords keywords}</code></td><td></td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_primaryTextColor primarytextcolor}</code></td><td></td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_refreshInterval refreshInterval}</code></td><td></td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_secondaryTextColor secondarytextcolor}</code></td><td></td></tr>
           </table>
           @see #com_admob_android_ads_AdView_backgroundColor
           @see #com_admob_android_ads_AdView_primaryTextColor
           @see #com_admob_android_ads_AdView_secondaryTextColor
           @see #com_admob_android_ads_AdView_keywords
           @see #com_admob_android_ads_AdView_refreshInterval
         */
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**
          <p>This symbol is the offset where the {@link cylezo.android.criticalaltitudedemo.R.attr#backgroundColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
      
          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
        
          @attr name cylezo.android.criticalaltitudedemo.backgroundColor
        */
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        /**
          <p>This symbol is the offset where the {@link cylezo.android.criticalaltitudedemo.R.attr#keywords}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
      
          <p>Must be a string value, using '\\' to escape special characters such as '\n' and '\t'.
        
          @attr name cylezo.android.criticalaltitudedemo.keywords
        */
        public static final int com_admob_android_ads_AdView_keywords = 3;
        /**
          <p>This symbol is the offset where the {@link cylezo.android.criticalaltitudedemo.R.attr#primaryTextColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
      
          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
        
          @attr name cylezo.android.criticalaltitudedemo.primaryTextColor
        */
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        /**
          <p>This symbol is the offset where the {@link cylezo.android.criticalaltitudedemo.R.attr#refreshInterval}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
      
          <p>May be one of the following constant values.</p>
          <table> 
          <colgroup align="left" />
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
          <tr><td><code>0</code></td><td>0x0</td><td></td></tr> 
          <tr><td><code>10</code></td><td>0xa</td><td></td></tr>
              <tr><td><code>15</code></td><td>0xf</td><td></td></tr>
              <tr><td><code>30</code></td><td>0x1e</td><td></td></tr>
              <tr><td><code>60</code></td><td>0x3c</td><td></td></tr>
              <tr><td><code>90</code></td><td>0x5a</td><td></td></tr>
              <tr><td><code>120</code></td><td>0x78</td><td></td></tr>
              <tr><td><code>600</code></td><td>0x258</td><td></td></tr>
              </table>
        
        
          @attr name cylezo.android.criticalaltitudedemo.refreshInterval
        */
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        /**
          <p>This symbol is the offset where the {@link cylezo.android.criticalaltitudedemo.R.attr#secondaryTextColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
      
          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
        
          @attr name cylezo.android.criticalaltitudedemo.secondaryTextColor
        */
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    };
    public static final class array {
        public static final int positions=0x7f060000;
        public static final int onoff=0x7f060001;
    };
};
