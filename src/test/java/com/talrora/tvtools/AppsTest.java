/*
 * Checks Apps' package table and its fallbacks with plain assertions and no device. It covers
 * exact lookup, guessing from vendor and role for unlisted packages, the protect, critical and
 * promo predicates that MainActivity uses to decide buttons and one-tap cleanup, label
 * translation, and Words' glossing of identifiers. The expected strings pin the exact Chinese text
 * the screen shows, so any change to wording in Apps or Words needs these updated too.
 */
package com.talrora.tvtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: how Apps and Words describe and judge a package. */
public class AppsTest {

    @Test
    public void describesListedAndUnlistedPackages() {
        assertTrue(Apps.has("com.hisense.business.ad"));
        assertEquals("海信广告 SDK", Apps.get("com.hisense.business.ad").name);
        assertEquals(Apps.SAFE, Apps.get("com.hisense.business.ad").risk);
        assertFalse(Apps.has("com.acme.adservice"));
        assertNull(Apps.get("com.acme.adservice"));

        // An unlisted package still gets a name and a risk from guess; "adservice" yields the ad
        // role and SAFE.
        Apps.Info byRole = Apps.guess("com.acme.adservice");
        assertEquals("第三方 · 广告", byRole.name);
        assertEquals(Apps.SAFE, byRole.risk);
        Apps.Info locked = Apps.guess("com.hisense.tv.hitvinput");
        assertEquals("海信 · 电视直播/信号源", locked.name);
        assertEquals(Apps.PROTECT, locked.risk);
        assertTrue(locked.desc.contains("已锁定"));
        assertEquals(Apps.CAUTION, Apps.guess("com.acme.tv.player").risk);

        // Here the role is unknown but Words knows the segment: the name comes from the gloss 天气,
        // the risk is CAUTION, and isUnknownRole stays true.
        Apps.Info byWords = Apps.guess("com.acme.tianqi");
        assertEquals("第三方 · 天气", byWords.name);
        assertEquals(Apps.CAUTION, byWords.risk);
        assertTrue(Apps.isUnknownRole("com.acme.tianqi"));
        assertEquals("第三方 · 用途不明", Apps.guess("com.qwzx.plq").name);
        assertFalse(Apps.isUnknownRole("com.acme.adservice"));
    }

    /**
     * Pins what get returns for packages that, as the test name says, are expected to take the
     * value of the last entry put for them.
     */
    @Test
    public void theLastPutWins() {
        assertEquals(Apps.PROTECT, Apps.get("com.sohu.inputmethod.sogou.tv").risk);
        assertEquals("安卓系统界面", Apps.get("com.android.systemui").name);
        assertEquals(Apps.CAUTION, Apps.get("com.hisense.hitv.payment").risk);
    }

    @Test
    public void guessesVendorAndRoleInOrder() {
        assertEquals("海信", Apps.guessVendor("com.hisense.mitv.x"));
        assertEquals("TCL", Apps.guessVendor("com.tcl.tv"));
        // com.mipay.wallet.tv must not be read as 小米 although it starts with "com.mi", while
        // com.mi.tv is.
        assertEquals("第三方", Apps.guessVendor("com.mipay.wallet.tv"));
        assertEquals("小米", Apps.guessVendor("com.mi.tv"));
        assertEquals("桌面", Apps.guessRole("com.jamdeo.tv.vod.x"));
        assertEquals("广告投放", Apps.guessRole("com.foo.ad"));
        assertEquals("卖场/演示模式", Apps.guessRole("com.foo.demo"));
    }

    @Test
    public void protectsCriticalAndFindsPromo() {
        // The "rc" segment alone does not decide protection: com.tcl.rc.ota is not protected but
        // com.acme.rc.box is.
        assertFalse(Apps.isProtect("com.tcl.rc.ota"));
        assertTrue(Apps.isProtect("com.acme.rc.box"));
        assertFalse(Apps.isProtect("com.qwzx.plq"));

        // Null counts as critical, so removable() is false for it.
        assertTrue(Apps.isCritical(null));
        assertTrue(Apps.isCritical("android"));
        assertTrue(Apps.isCritical("com.android.wechathci"));
        assertTrue(Apps.isCritical("com.acme.launcher.ads"));
        assertTrue(Apps.isCritical("com.xiaomi.mitv.providers.settings"));
        assertFalse(Apps.isCritical("com.acme.softsettings"));
        assertFalse(Apps.isCritical("com.hisense.business.ad"));

        assertTrue(Apps.looksPromo("com.tcl.bootad"));
        assertTrue(Apps.looksPromo("com.coocaa.ads"));
        // Mixed case and an underscore still count as promo, while "adproxy", which also begins
        // with "ad", does not.
        assertTrue(Apps.looksPromo("com.acme.Ad_x"));
        assertFalse(Apps.looksPromo("com.acme.adproxy"));
        assertFalse(Apps.looksPromo("com.hisense.remoteupgrade"));
        assertFalse(Apps.looksPromo("com.android.appstore"));
    }

    @Test
    public void translatesLabels() {
        assertEquals("应用商店", Apps.fromLabel("App Market"));
        assertEquals("应用商店", Apps.fromLabel("Game Store"));
        assertEquals("小米 电视", Apps.fromLabel("xiaomiTV"));
        // A label made only of separators, like a null one, gives null rather than an empty
        // string.
        assertNull(Apps.fromLabel(" _-. "));
        assertNull(Apps.fromLabel(null));
    }

    @Test
    public void wordsSplitIdentifiersAndTakeTheLongestKnownWord() {
        // Camel case and acronyms are split into words, and the longest known word wins: "adproxy"
        // becomes 广告代理, not 广告 plus 代理.
        assertEquals("广告 代理 服务", Words.gloss("adProxyService"));
        assertEquals("服务端", Words.gloss("HTTPServer"));
        assertEquals("广告代理", Words.gloss("adproxy"));
        assertEquals("开机 广告", Words.gloss("bootad"));
        assertEquals("设置", Words.gloss("settings_setting"));
        assertEquals("图像", Words.gloss("picture"));
        assertNull(Words.gloss("x y"));
        assertNull(Words.gloss(null));
        // glossPackage glosses a whole dotted name; a segment it has no word for, such as "com" or
        // "acme", adds nothing.
        assertEquals("小米 小米电视 桌面", Words.glossPackage("com.xiaomi.mitv.launcher"));
        assertEquals("待机 重启", Words.glossPackage("com.acme.standby.chongqi"));
        assertNull(Words.glossPackage(null));
    }
}
