/*
 * Maps Android TV package names to a Chinese display name, a short description and a removal risk
 * (SAFE, CAUTION or PROTECT), and supplies keyword heuristics for packages the table lacks.
 * Lookups try the fixed table first. For a missing package, guessVendor and guessRole read its
 * lowercased name, roleRisk turns the role into a risk, and guess builds an Info from those,
 * falling back to Words to split the name when no role fits. A second table turns app labels into
 * Chinese names for fromLabel. isProtect, isCritical and looksPromo answer yes/no questions from
 * the same table and heuristics. Both tables are filled once in static blocks and are only read
 * after that.
 */
package com.talrora.tvtools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 已知 App 包名 -> 中文名 / 作用 / 风险分级 */
public class Apps {

    /** 风险：0 安全可卸 / 1 谨慎 / 2 受保护 */
    public static final int SAFE = 0, CAUTION = 1, PROTECT = 2;

    /**
     * Immutable record of a display name, a description and a risk level. The constructor is
     * package-private. Every instance built in this class carries 0, 1 or 2 as its risk, because
     * put passes the constants and guess maps anything below zero to CAUTION.
     */
    public static class Info {
        public final String name;
        public final String desc;
        public final int risk;
        Info(String n, String d, int r) { name = n; desc = d; risk = r; }
    }

    /**
     * Keyed by the exact, case-sensitive package string. put replaces the earlier value when a
     * package appears twice below. The later call's name, text and risk are therefore what get,
     * has, isProtect and isCritical see.
     */
    private static final Map<String, Info> DB = new LinkedHashMap<>();
    static {
        // ===== 小米 =====
        put("com.miui.systemAdSolution", "系统广告服务", "给桌面和开关机塞广告，删了立刻干净", SAFE);
        put("com.miui.tv.analytics", "数据统计上报", "偷偷上传你的使用习惯，纯后台", SAFE);
        put("com.xiaomi.mitv.appstore", "小米应用商店", "装软件用的，删了会自动复活 PatchWall", SAFE);
        // Stored as CAUTION, although guessRole would read tvhome in this name as 桌面, which is
        // PROTECT. isProtect consults the table first, so it returns false for this package, and
        // isCritical also returns false.
        put("com.mitv.tvhome", "PatchWall 官方桌面", "原厂广告桌面，装了 盒子桌面 才能删", CAUTION);
        put("com.duokan.airkan.tvbox", "多看投屏", "投屏接收端，不用投屏可删", SAFE);
        put("com.duokan.videodaily", "视频画报", "屏保推广告视频，删了屏保更干净", SAFE);
        put("com.mitv.alarmcenter", "定时提醒", "定时关机/提醒，基本没人用", SAFE);
        put("com.mitv.care", "电视客服", "售后客服入口，用不到", SAFE);
        put("com.mitv.gallery", "米家相册", "看本地图片视频，可用第三方替代", CAUTION);
        put("com.mitv.shoplugin", "购物插件", "电视购物广告插件", SAFE);
        put("com.xiaomi.gamecenter.sdk.service.mibox", "游戏服务框架", "游戏中心的后台服务", SAFE);
        put("com.xiaomi.mibox.gamecenter", "游戏中心", "游戏下载推广，删", SAFE);
        put("com.xiaomi.mibox.lockscreen", "待机锁屏", "待机时推广告海报，删", SAFE);
        put("com.xiaomi.mimusic2", "小米音乐", "自带音乐播放器", CAUTION);
        put("com.xiaomi.mitv.calendar", "日历", "看日期，用不到可删", CAUTION);
        put("com.xiaomi.mitv.handbook", "玩机手册", "说明书电子版，删", SAFE);
        put("com.xiaomi.mitv.payment", "小米支付", "电视上买东西付款，删", SAFE);
        put("com.xiaomi.mitv.pay", "小米支付服务", "同上，支付后台", SAFE);
        put("com.mipay.wallet.tv", "小米钱包", "电视钱包，删", SAFE);
        put("com.xiaomi.mitv.shop", "小米商城", "卖东西的，删", SAFE);
        put("com.xiaomi.smarthome.tv", "米家", "控制智能家居，不用米家可删", CAUTION);
        put("com.xiaomi.smarthome.tv.service", "米家服务", "米家后台，跟着米家一起删", SAFE);
        put("com.xiaomi.tv.gallery", "电视画报", "待机壁纸+广告，删了屏保不推广告", SAFE);
        put("com.xiaomi.tweather", "天气", "桌面天气组件的数据源", CAUTION);
        put("com.xiaomi.voicecontrol", "小爱同学", "语音助手，删了遥控器语音键失效", CAUTION);
        put("com.xm.webcontent", "内容推广服务", "网页广告推送，纯后台", SAFE);
        put("com.xiaomi.mitv.tvpush.tvpushservice", "电视推送服务", "推送通知（多为广告）", SAFE);
        put("com.xiaomi.statistic", "统计服务", "数据上报，纯后台", SAFE);
        put("com.xiaomi.devicereport", "设备报告", "设备信息上报，纯后台", SAFE);
        put("com.xiaomi.mitv.upgrade", "系统升级", "系统更新，删了收不到固件更新（也没坏处）", CAUTION);
        put("com.mitv.screensaver", "米家屏保", "待机屏保，删了不影响 盒子桌面", CAUTION);
        // No prefix or keyword rule in isCritical covers this name. It counts as critical only
        // because the table marks it PROTECT.
        put("com.mitv.videoplayer", "米家播放器", "本地视频播放组件，删了可能影响本地播放", PROTECT);
        put("com.xiaomi.mitv.tvplayer", "电视播放器", "画廊/本地视频播放，删了相册打不开", CAUTION);
        put("com.mitv.mivideoplayer", "米家视频播放器", "本地播放核心组件", PROTECT);
        put("com.xiaomi.mitv.smartshare", "小米快传/投屏", "手机投屏到电视的核心，不用可删", CAUTION);
        put("com.mi.miplay.mitvupnpsink", "米联投屏接收", "投屏接收端，不用投屏可删", CAUTION);
        put("com.xiaomi.miplay", "米联投屏", "投屏服务", CAUTION);
        put("com.xiaomi.miplay.miot", "米联米家互通", "投屏/智能家居联动", CAUTION);
        put("com.milink.runtime", "米联运行时", "投屏基础库，删了投屏全废", CAUTION);
        put("com.xiaomi.mitv.remotecontroller.service", "遥控服务", "手机遥控电视/遥控器配对", PROTECT);
        put("com.xiaomi.mitv.systemui", "小米电视状态栏", "顶部状态栏/音量条，删了界面异常", PROTECT);
        put("com.xiaomi.mitv.settings", "小米电视设置", "系统设置界面，删了进不去设置", PROTECT);
        put("com.xiaomi.mitv.tvmanager", "小米电视管家", "清理/加速/应用管理，可用本 App 替代；删了还丢应用商店", SAFE);
        put("com.xiaomi.mitv.providers.settings", "设置数据提供者", "系统设置数据库，删了系统异常", PROTECT);
        put("com.mitv.codec.update", "解码器更新", "视频解码组件更新，删了部分视频放不了", PROTECT);
        put("com.xiaomi.mitv.mediaexplorer", "媒体浏览器", "U 盘/文件浏览，用得上别删", CAUTION);
        put("com.xiaomi.upnp", "UPnP 服务", "局域网媒体共享，可用第三方替代", CAUTION);
        put("com.xiaomi.mitv.karaoke.service", "K 歌服务", "卡拉 OK 后台，不唱可删", SAFE);
        put("mitv.service", "米家底层服务", "系统底层服务，别动", PROTECT);
        put("com.miui.daemon", "MIUI 守护进程", "系统常驻进程，删了系统不稳", PROTECT);
        put("com.miui.core", "MIUI 核心", "系统框架核心，删了开不了机", PROTECT);
        put("com.xiaomi.tvservice", "小米电视服务", "系统底层服务", PROTECT);
        // get does no prefix or suffix matching, so both spellings need their own row. A lookup of
        // either one finds only its own entry.
        put("xiaomi.tvservice", "小米电视服务", "系统底层服务", PROTECT);

        // ===== 海信 =====
        put("com.hisense.tvhome", "海信原厂桌面", "VIDAA 桌面，装了 盒子桌面 才考虑删", CAUTION);
        put("com.hisense.launcher", "海信桌面", "VIDAA 原厂桌面，装了 盒子桌面 才考虑删", CAUTION);
        put("com.vidaa.launcher", "VIDAA 桌面", "原厂桌面", CAUTION);
        put("com.hisense.tv.advertisementproxy", "广告代理", "开机/屏保广告推送服务，删", SAFE);
        put("com.hisense.tv.advertisement", "广告服务", "广告投放组件，删", SAFE);
        put("com.hisense.tv.advertisementpr", "广告服务", "广告投放组件（旧版名），删", SAFE);
        put("com.hisense.business.ad", "广告组件", "广告投放，删", SAFE);
        put("com.hisense.service.ad", "广告服务", "广告投放后台，删", SAFE);
        put("com.hisense.electronictutorial", "玩机宝典", "特色应用指南/演示教程，删", SAFE);
        put("com.hisense.service.message", "通知中心", "系统营销弹窗/通知，删", SAFE);
        put("com.hisense.hitv.payment", "海信钱包", "电视支付，删", SAFE);
        put("com.hisense.tv.ota", "海信系统升级", "固件升级，删了收不到更新", CAUTION);
        // Re-put as PROTECT under a new name in the block further down. get never returns this
        // CAUTION value.
        put("com.hisense.remoteupgrade", "远程升级服务", "固件 OTA 后台", CAUTION);
        put("com.hisense.usbupgrade", "U盘升级", "用U盘手动刷固件用的", CAUTION);
        put("com.jamdeo.updateservice", "升级服务", "聚好看系固件升级后台", CAUTION);
        put("com.hisense.smartimages", "小聚识图", "截图/画面识别，用不到可删", CAUTION);
        put("com.android.wechathci", "微信电视", "电视版微信互联，用不到删", SAFE);
        put("com.hisense.hitv.hicloud.account", "会员中心", "会员营销/续费弹窗来源，删", SAFE);
        put("com.hisense.hitv.hicloud", "海信云服务", "云备份/云账号，不用可删", CAUTION);
        put("com.hisense.tv.videochat", "嗨见", "电视视频通话，用不到删", SAFE);
        // Replaced later by a PROTECT entry named as the home screen. This CAUTION row has no
        // effect on lookups.
        put("com.jamdeo.tv.vod", "聚好看", "海信在线影视主应用，删了看不了在线视频", CAUTION);
        put("com.jamdeo.tv.service", "聚好看服务", "聚好看后台支撑服务", CAUTION);
        put("com.jamdeo.tv.livetv", "电视直播", "有线电视/直播模块，不看直播可删", CAUTION);
        put("com.jamdeo.tv.mediacenter", "媒体中心", "U盘/本地媒体播放", CAUTION);
        put("com.jamdeo.smartsensecenter", "智能感知中心", "画面/环境感知服务", CAUTION);
        put("com.hisense.tv.familyalbum", "家庭相册", "亲人圈照片共享，不用可删", CAUTION);
        // The same key is put again in the AI block with the same SAFE risk and a different name,
        // which is the one returned.
        put("com.hisense.tv.infer", "内容推荐引擎", "「猜你喜欢」类推荐（多为推广），删", SAFE);
        put("com.hisense.tv.tiletransition", "转场动画", "菜单切换动画，删了切换更干脆", SAFE);
        put("com.hisense.tv.voicecontrol", "语音控制", "遥控器语音键后台，删了语音键失效", CAUTION);
        // Overwritten in the AI block with the same CAUTION risk but new text.
        // com.hisense.tv.voicecontrol on the line above stays a separate key.
        put("com.hisense.voicecontrol", "语音控制", "遥控器语音键后台，删了语音键失效", CAUTION);
        put("com.hisense.vidaaassistant", "VIDAA语音助手", "语音助手，删了语音键失效", CAUTION);
        put("com.keylab.speech.core.vidaa", "语音识别引擎", "语音核心，删了语音功能全废", CAUTION);
        put("com.keylab.speech.view.vidaa", "语音界面", "语音交互界面", CAUTION);
        put("com.hisense.speech.AIupgrade", "语音模型升级", "语音模型更新服务，删", SAFE);
        put("com.hisense.tv.aivirtualassist", "AI虚拟助手", "AI助手入口，删", SAFE);
        put("com.multiscreen.airplay", "AirPlay投屏", "苹果设备投屏接收，不用可删", CAUTION);
        put("com.hisense.airplay", "海信投屏", "投屏接收，不用可删", CAUTION);
        put("com.hisense.multiscreen", "海信多屏互动", "手机投屏/互动，不用可删", CAUTION);
        put("com.hisense.hitv.das", "数据上报", "使用数据上报（DasApp），纯后台，删", SAFE);
        put("com.hisense.platformreport", "平台数据上报", "运行状态上报，纯后台，删", SAFE);
        put("com.hisense.app.logreport", "日志上报", "日志收集服务，纯后台，删", SAFE);
        put("com.jamdeo.data.tokenizer", "数据分词服务", "数据收集/分析后台，删", SAFE);
        put("com.hisense.systeminfo", "系统信息", "展示系统版本，删了设置里看不到版本", CAUTION);
        put("com.hisense.channel", "频道组件", "频道相关后台", CAUTION);
        put("com.hisense.childlock", "儿童锁", "家长控制，家里有小孩别删", CAUTION);
        put("com.hisense.autotest", "出厂自动测试", "生产线测试工具，对用户没用，删", SAFE);
        put("android.ext.services", "安卓扩展服务", "系统组件（短信解析/通知等），别删", PROTECT);
        put("android.ext.shared", "安卓扩展共享库", "系统共享库，别的组件依赖它，别删", PROTECT);
        // Re-put later as SAFE. A lookup therefore reports this package as removable.
        put("com.bajintech.karaok", "电视K歌", "第三方K歌组件（白金科技），不唱歌删", CAUTION);
        put("com.hisense.ai.service", "海信AI服务", "AI/语音相关后台服务，删了语音功能受影响", CAUTION);
        put("com.hisense.android.tv.storagemonitor", "存储监控", "监控存储空间的后台，可删", SAFE);
        put("com.hisense.demonstrate", "卖场演示", "商场演示/展示模式，删", SAFE);
        put("com.hisense.ctsapp", "兼容性测试", "CTS 兼容测试应用，删", SAFE);
        put("com.jamdeo.android.avatarresources", "头像资源包", "头像素材，删", SAFE);
        put("com.hisense.storemode", "卖场模式", "商场演示模式，删", SAFE);
        put("fusion.android.tv.demo", "卖场演示", "零售展示用，删", SAFE);
        put("android.autoinstalls.config.hisense.xiaoyushan", "出厂预装配置", "出厂自动装应用的配置器，删", SAFE);
        put("com.hisense.tv.hisremotenow", "RemoteNOW遥控", "手机当遥控器/投屏，不用可删", CAUTION);
        put("com.hisense.myapplication", "海信屏保", "DayDream 屏保，用 盒子桌面 后可删", CAUTION);
        put("com.jamdeo.screensaver", "聚好看屏保", "待机屏保，用 盒子桌面 后可删", CAUTION);
        put("com.seraphic.browser", "海信浏览器", "VIDAA 内置浏览器", CAUTION);
        put("com.hisense.appstore", "海信应用商店", "装软件用，删了不推广告", SAFE);
        put("com.hisense.tvstore", "海信应用商店", "装软件/推荐位，删了不推广告", SAFE);
        put("com.vidaa.appstore", "VIDAA 应用商店", "装软件用，会推广告", SAFE);
        put("com.hisense.mall", "海信商城", "电视购物，删", SAFE);
        put("com.hisense.game", "海信游戏中心", "游戏推广，删", SAFE);
        put("com.hisense.vod.partner", "海信合作内容", "第三方视频推荐位，删", SAFE);
        put("com.hisense.mediacenter", "海信媒体中心", "U盘/本地视频播放", CAUTION);
        put("com.hisense.voice", "海信语音助手", "语音控制，不用可删", CAUTION);
        put("com.hisense.push", "海信推送服务", "推送通知（多为广告），删", SAFE);
        put("com.jamdeo.tv", "海信海外视频", "预装视频 App，删", SAFE);
        put("com.hisense.settings", "海信设置", "系统设置，别删", PROTECT);
        put("com.hisense.tvsettings", "海信电视设置", "系统设置，别删", PROTECT);
        put("com.vidaa.settings", "VIDAA 设置", "系统设置，别删", PROTECT);
        put("com.hisense.service", "海信服务", "系统服务，别删", PROTECT);
        put("com.vidaa.service", "VIDAA 服务", "系统服务，别删", PROTECT);
        put("com.hisense.prism", "界面组件(Prism)", "VIDAA 界面框架，删了界面异常", PROTECT);
        put("com.hisense.uifac", "界面工厂", "界面组件，删了界面异常", PROTECT);
        put("com.hisense.kpad", "遥控器服务", "遥控器按键（含菜单键），别删", PROTECT);
        put("com.hisense.tv.hitvinput", "信号源输入", "HDMI/AV/天线信号源管理，别删", PROTECT);
        put("com.hisense.infaredcodesettings", "红外遥控配置", "红外遥控解码，删了遥控器失灵", PROTECT);
        put("com.hisense.raycodereceiver", "遥控信号接收", "接收遥控/外设指令，别删", PROTECT);
        put("com.hisense.tv.customerlauncher", "客户桌面组件", "桌面相关组件，别删", PROTECT);
        put("com.hisense.audio_update_service", "音频更新服务", "音频参数更新，别删", PROTECT);
        put("com.hisense.tv.smartsense", "智能感知", "系统感知服务，别删", PROTECT);
        put("com.hisense.padinputmethod", "输入法组件", "海信输入法，删了没法打字", PROTECT);

        // ===== TCL =====
        put("com.tcl.usercare", "TCL 用户服务", "售后/反馈入口，用不到", SAFE);
        put("com.tcl.tvrecommendation", "TCL 推荐位服务", "首页推荐广告，纯后台", SAFE);
        // Re-put later as CAUTION with a different description. The SAFE value here is replaced.
        put("com.tcl.appmarket", "TCL 应用商店", "装软件用，会推广告", SAFE);
        put("com.tcl.tvhome", "TCL 原厂桌面", "原厂广告桌面，装了 盒子桌面 才可删", CAUTION);
        put("com.tcl.settings", "TCL 设置", "系统设置，别删", PROTECT);
        put("com.tcl.gamecenter", "TCL 游戏中心", "游戏推广，删", SAFE);
        put("com.tcl.tv.mediashare", "TCL 投屏", "投屏接收，不用可删", CAUTION);
        put("com.tcl.ota", "TCL 系统升级", "固件更新", CAUTION);
        put("com.tcl.bootad", "TCL 开机广告", "开机广告插件，删了开机变快", SAFE);
        put("com.tcl.ffappstore", "TCL 游戏商店", "游戏下载，删", SAFE);
        put("com.tcl.vod", "TCL 影视", "预装影视入口，删", SAFE);

        // ===== 创维/酷开/长虹/康佳/海尔/华为 =====
        put("com.skyworth.appstore", "创维应用商店", "装软件用，会推广告", SAFE);
        put("com.coocaa.appmarket", "酷开应用商店", "装软件用，会推广告", SAFE);
        put("com.coocaa.statistic", "酷开数据统计", "数据上报，纯后台", SAFE);
        put("com.coocaa.tvhome", "酷开原厂桌面", "原厂广告桌面，装了 盒子桌面 才可删", CAUTION);
        put("com.coocaa.launcher", "酷开桌面", "原厂桌面组件", CAUTION);
        put("com.coocaa.gamecenter", "酷开游戏中心", "游戏推广，删", SAFE);
        put("com.coocaa.ads", "酷开广告", "广告投放，删", SAFE);
        put("com.coocaa.mall", "酷开商城", "电视购物，删", SAFE);
        put("com.skyworth.settings", "创维设置", "系统设置，别删", PROTECT);
        put("com.coocaa.settings", "酷开设置", "系统设置，别删", PROTECT);
        put("com.coocaa.videoplayer", "酷开播放器", "视频播放组件", PROTECT);
        put("com.changhong.appstore", "长虹应用商店", "装软件用，会推广告", SAFE);
        put("com.changhong.launcher", "长虹桌面", "原厂桌面", CAUTION);
        put("com.changhong.ads", "长虹广告", "广告插件，删", SAFE);
        put("com.changhong.push", "长虹推送", "推送通知（多为广告）", SAFE);
        put("com.konka.appstore", "康佳应用商店", "装软件用，会推广告", SAFE);
        put("com.konka.launcher", "康佳桌面", "原厂桌面", CAUTION);
        put("com.konka.ads", "康佳广告", "广告插件，删", SAFE);
        put("com.konka.game", "康佳游戏中心", "游戏推广，删", SAFE);
        put("com.haier.tvhome", "海尔桌面", "原厂桌面", CAUTION);
        put("com.huawei.tvhome", "华为智慧屏桌面", "原厂桌面", CAUTION);
        put("com.huawei.hwid.tv", "华为账号", "登录华为账号，不用可删", CAUTION);
        put("com.huawei.appmarket.tv", "华为应用市场", "装软件用，会推广告", SAFE);
        put("com.huawei.settings", "华为设置", "系统设置，别删", PROTECT);

        // ===== Android AOSP 通用 =====
        put("com.android.captiveportallogin", "系统组件 · 网络登录页", "连公共 WiFi 时弹出的认证页", PROTECT);
        put("com.android.certinstaller", "系统组件 · 证书安装", "安装证书用", PROTECT);
        put("com.android.defcontainer", "系统组件 · APK 解包", "装应用时解压安装包", PROTECT);
        put("com.android.externalstorage", "系统组件 · 外部存储", "U 盘 / SD 卡访问", PROTECT);
        put("com.android.inputdevices", "系统组件 · 输入设备", "遥控器、键盘识别", PROTECT);
        put("com.android.keychain", "系统组件 · 密钥管理", "密码与证书存储", PROTECT);
        put("com.android.location.fused", "系统组件 · 定位", "定位服务", PROTECT);
        put("com.android.managedprovisioning", "系统组件 · 设备管理", "企业/家长管控模式", PROTECT);
        put("com.android.pacprocessor", "系统组件 · 代理脚本", "网络代理脚本处理", PROTECT);
        put("com.android.providers.downloads", "系统组件 · 下载管理", "系统下载服务", PROTECT);
        put("com.android.providers.tv", "系统组件 · 电视节目数据", "DTMB/有线电视的节目表", PROTECT);
        put("com.android.proxyhandler", "系统组件 · 代理处理", "网络代理", PROTECT);
        // isCritical would return true for this name through the com.android. prefix rule even
        // without the PROTECT mark.
        put("com.android.shell", "系统组件 · ADB 外壳", "本 App 连电视就靠它，绝不能删", PROTECT);
        put("com.android.vpndialogs", "系统组件 · VPN 提示框", "VPN 连接确认弹窗", PROTECT);
        put("com.android.settings", "系统组件 · 安卓设置", "系统设置入口", PROTECT);
        put("com.android.systemui", "系统组件 · 状态栏", "状态栏/导航栏核心", PROTECT);
        put("com.android.packageinstaller", "系统组件 · 应用安装器", "装 APK 的界面，别删", PROTECT);
        put("com.android.bluetooth", "系统组件 · 蓝牙", "蓝牙服务", PROTECT);
        put("com.android.providers.settings", "系统组件 · 设置数据库", "系统设置存储", PROTECT);
        put("com.android.inputmethod.latin", "系统组件 · 谷歌输入法", "英文输入法", PROTECT);

        // ===== 其他 =====
        put("mstar.factorymenu.ui", "工厂菜单", "售后维修用的隐藏菜单，别动", CAUTION);
        put("com.mstar.android.providers.tv", "MStar 电视数据", "晨星芯片的节目表/信号源数据", PROTECT);
        // Because this row is PROTECT, isCritical returns true for this exact name at the table
        // check. It never reaches the launcher exception further down.
        put("com.talrora.app", "盒子桌面 桌面", "你现在用的桌面，删了会没桌面", PROTECT);
        put("com.github.tvbox.osc", "影视壳（TVBox 类）", "第三方影视聚合 App，你自己装的", CAUTION);
        put("com.quark.yun.tv", "夸克网盘 TV 版", "你自己的网盘应用", CAUTION);
        put("com.xiaomi.account", "小米账号", "登录小米账号，删了商店/会员用不了", CAUTION);
        put("com.xiaomi.account.auth", "小米账号授权", "跟着小米账号服务走", CAUTION);
        put("com.xiaomi.screenrecorder", "录屏", "电视录屏工具", CAUTION);
        put("com.talrora.app.lite", "盒子桌面 Lite 桌面", "轻量桌面，Android 4.x 专用版", CAUTION);
        put("com.letv.t2.launcher", "乐视桌面", "原厂桌面", CAUTION);
        put("com.letv.appstore", "乐视应用商店", "装软件用", SAFE);
        put("com.pplive.androidtv", "PPTV 聚体育", "预装视频，删", SAFE);
        put("com.funshion.tv", "风行视频", "预装视频，删", SAFE);
        put("com.qihoo.tvmarket", "360 电视助手", "应用商店变体，删", SAFE);
        // Re-put in the next block as PROTECT. get, isProtect and isCritical all see the later
        // value.
        put("com.sohu.inputmethod.sogou.tv", "搜狗电视输入法", "打字用，删了没法输入文字", CAUTION);
        put("com.iflytek.xiri.tv", "讯飞语音", "语音助手后台", CAUTION);

        // ===== 安卓系统通用（重复的包名以后写的为准）=====
        put("com.android.systemui", "安卓系统界面", "状态栏/导航栏核心，删了界面全乱", PROTECT);
        put("com.android.settings", "安卓设置", "系统设置，别删", PROTECT);
        put("com.android.packageinstaller", "应用安装器", "装 APK 用的，删了装不了软件", PROTECT);
        put("com.android.providers.settings", "设置数据库", "系统设置存储，别删", PROTECT);
        // Exact key "android". isCritical also tests this string directly, independent of the
        // table.
        put("android", "安卓系统框架", "系统核心，删了开不了机", PROTECT);
        put("com.sohu.inputmethod.sogou.tv", "搜狗电视输入法", "输入文字用，删了没法搜索/登录", PROTECT);

        // ===== 聚好看(VIDAA)系统/桌面 =====
        put("com.jamdeo.tv.vod", "聚好看（海信首页）", " VIDAA 的桌面本体，删了电视黑屏", PROTECT);
        put("com.jamdeo.tv.livetv", "电视直播/Live TV", "接天线看电视台、切信号源，删了没电视看", PROTECT);
        put("com.jamdeo.tv.service", "海信电视核心服务", "VIDAA 电视功能底层服务，别删", PROTECT);
        put("com.jamdeo.tv.silentpackageinstaller", "静默安装服务", "电视自己装应用用的，删了商店装不了软件", CAUTION);
        put("com.jamdeo.tv.mediacenter", "媒体中心", "读 U 盘视频/图片/音乐", CAUTION);
        put("com.jamdeo.tv.silohostapplication.mix", "界面宿主组件", "VIDAA 界面容器，建议别动", CAUTION);
        put("com.jamdeo.tv.fte", "天气/景色组件", "预装小组件", SAFE);
        put("com.jamdeo.updateservice", "系统在线升级", "固件更新用，删了收不到升级", CAUTION);
        put("com.jamdeo.calendar", "日历", "预装日历，没用", SAFE);
        put("com.jamdeo.android.avatarresources", "AI 形象资源包", "预装虚拟形象素材", SAFE);
        put("com.jamdeo.android.jamdeoavatartrafficcontrol", "AI 形象流量控制", "虚拟形象后台，删", SAFE);
        put("com.jamdeo.avatar.jubao", "聚宝（虚拟形象）", "预装虚拟形象，删", SAFE);
        put("com.vt.ambiencephoto", "氛围照片屏保", "预装屏保", CAUTION);
        put("com.hisense.hiservice", "多屏互动服务", "手机投屏/推送用，删了投不了屏", CAUTION);
        put("com.multiscreen.airplay", "AirPlay 隔空播放", "苹果设备投屏，删了投不了", CAUTION);
        // Earlier rows put this key as SAFE. From here on it reads as CAUTION.
        put("com.hisense.hitv.payment", "支付中心", "电视内购付款用", CAUTION);
        put("com.hisense.systeminfo", "系统信息", "设备参数显示", CAUTION);
        put("com.hisense.tv.tiletransition", "界面转场动画", "切页面动效", CAUTION);
        put("com.hisense.usbupgrade", "U 盘升级", "插 U 盘刷固件用", CAUTION);
        put("com.hisense.tv.ota", "系统在线升级", "固件更新，删了不收升级", CAUTION);
        // Raises an earlier CAUTION row to PROTECT, so isProtect and isCritical both return true
        // for this package.
        put("com.hisense.remoteupgrade", "遥控器监测/升级", "管遥控器状态和固件，删了遥控器可能出问题", PROTECT);
        put("com.hisense.padinputmethod", "海信输入法", "遥控器打字用，删了没法输入", PROTECT);
        put("com.hisense.raycodeservice", "遥控码服务", "遥控码匹配，建议别动", CAUTION);

        // ===== 广告/统计/营销（删了不影响看电视/遥控，安全可删）=====
        put("com.hisense.business.ad", "海信广告 SDK", "开机/桌面广告", SAFE);
        put("com.hisense.service.ad", "海信广告服务", "广告下发", SAFE);
        put("com.hisense.tv.advertisementproxy", "广告代理", "广告请求代理", SAFE);
        put("com.hisense.tv.advertisementpr", "广告预处理", "广告预加载", SAFE);
        put("com.hisense.platformreport", "海信数据上报", "使用数据回传，删", SAFE);
        put("com.hisense.logupload", "日志上传", "日志回传，删", SAFE);
        put("com.hisense.hireport", "HiReport 统计", "数据统计，删", SAFE);
        put("com.hisense.demonstrate", "卖场演示模式", "商场演示用，家用可删", SAFE);
        put("com.hisense.hotelmenu", "酒店模式", "酒店定制功能，家用可删", SAFE);
        put("com.hisense.tv.catlog", "日志工具", "日志记录，删", SAFE);
        put("com.hisense.electronictutorial", "电子说明书", "说明书 App，删", SAFE);
        put("com.hisense.ar.baike", "AR 百科", "预装小功能，删", SAFE);
        put("com.vision.aibook", "AI 绘本", "儿童绘本 App，删", SAFE);
        put("com.hisense.tv.foodmanage", "菜谱", "预装菜谱，删", SAFE);
        put("com.hisense.tv.fitmirror", "健身镜", "预装健身，删", SAFE);
        put("com.hisense.tv.videochat.social", "视频通话", "预装视频聊天，删", SAFE);
        put("com.hisense.tv.videoconference", "视频会议", "预装会议 App，删", SAFE);
        put("com.hisense.tv.weather", "天气", "预装天气，删", SAFE);

        // ===== AI/语音 =====
        put("com.hisense.voicecontrol", "语音控制", "远场语音后台，删了语音功能失效", CAUTION);
        put("com.hisense.vidaaassistant", "VIDAA 语音助手", "语音助手界面", CAUTION);
        put("com.hisense.msvoicetome", "语音听写", "语音转文字", CAUTION);
        put("com.hisense.ai.service", "海信 AI 服务", "AI 画质/语音后台", CAUTION);
        put("com.hisense.ai.area", "海信 AI 场景", "AI 场景识别", SAFE);
        put("com.hisense.tv.infer", "AI 画质推理", "低配机跑不动的 AI 画质", SAFE);
        put("com.aispeech.dui.dds.tvassistant", "思必驰语音助手", "第三方语音后台", CAUTION);
        put("com.intelligent.speech", "智能语音", "语音识别服务", CAUTION);
        put("com.speech.chatroom", "语音聊天室", "语音交互后台", SAFE);
        put("com.keylab.speech.view.vidaa", "VIDAA 语音界面", "语音助手 UI", CAUTION);

        // ===== 创维/酷开 =====
        put("com.tianci.movieplatform", "酷开主页（桌面）", "创维的桌面本体，删了电视黑屏", PROTECT);
        put("com.coocaa.os.softsettings", "酷开设置", "系统设置入口，别删", PROTECT);
        put("com.skyworth.tianciime", "创维系统输入法", "遥控器打字用，删了没法输入", PROTECT);
        put("com.coocaa.os.ccosservice", "酷开系统服务", "酷开系统底层服务，别删", PROTECT);
        put("com.coocaa.factory", "工厂菜单", "售后维修菜单，别动", CAUTION);
        put("com.coocaa.tvmanager", "电视管家", "创维自带清理/加速", CAUTION);
        put("com.tianci.autoinstaller", "自动安装服务", "电视自己装应用用", CAUTION);
        put("com.coocaa.miracast", "Miracast 投屏", "安卓投屏，删了投不了", CAUTION);
        put("com.tianci.localmedia", "U 盘播放", "读 U 盘视频", CAUTION);
        put("com.coocaa.app_browser", "酷开浏览器", "内置浏览器", CAUTION);
        put("com.coocaa.teampresent", "帮助与反馈", "客服入口", SAFE);
        put("com.coocaa.os.customerservice", "在线客服", "客服入口", SAFE);
        put("com.coocaa.emergencywarning", "应急预警", "应急广播提示", SAFE);
        put("com.skyworth.voip", "亲朋圈", "视频通话 App", SAFE);
        put("com.skyworth.smarthome_tv", "小维智联", "智能家居联动", CAUTION);
        put("com.coocaa.screensaver", "电视画报", "屏保/画报广告", SAFE);
        put("com.tianci.ad", "酷开开机广告", "开机广告，删了开机更快", SAFE);
        put("com.tianci.push", "酷开推送", "营销消息推送", SAFE);
        put("com.tianci.user", "用户中心", "账号/会员入口", SAFE);
        put("com.tianci.appstore", "酷开应用商店", "装软件用，删了没法在电视上装", CAUTION);
        put("com.skyworth.skymarket", "创维应用市场", "装软件用", CAUTION);
        put("com.coocaa.mall", "酷开商城", "购物入口，删", SAFE);
        put("com.coocaa.dangbeimarket", "当贝市场（酷开版）", "第三方应用商店", CAUTION);
        put("com.coocaa.sysreport", "酷开数据上报", "使用数据回传，删", SAFE);
        put("com.coocaa.sky.ccapi", "支付中心", "电视内购付款用", CAUTION);
        put("com.coocaa.guide", "新手引导", "开机引导，装完就不用了", SAFE);
        put("com.coocaa.activecenter", "激活中心", "会员激活入口", CAUTION);
        put("com.icoolme.tv.weather", "天气", "预装天气，删", SAFE);
        // Turns the earlier CAUTION row for this key into SAFE.
        put("com.bajintech.karaok", "全民 K 歌", "预装 K 歌，删", SAFE);
        put("com.skyworth.lafite.srtnj.speechserver", "创维语音助手", "语音后台，删了语音失效", CAUTION);
        put("com.advancedprocessmanager", "Android 助手", "第三方进程管理，删", SAFE);
        put("com.rtk.btpc", "蓝牙调试工具", "瑞昱蓝牙调试，删", SAFE);

        // ===== TCL 补充类别 =====
        put("com.tcl.tv", "信号源切换", "HDMI / AV 切换核心，删了切不了信号源", PROTECT);
        put("com.tcl.rc.ota", "遥控器固件升级", "遥控器 OTA，建议别动", CAUTION);
        put("com.tcl.micmanager", "遥控器麦克风管理", "语音遥控的麦克风开关，删了语音失灵", CAUTION);
        // Turns the earlier SAFE row for this key into CAUTION.
        put("com.tcl.appmarket", "TCL 应用商店", "装软件用，删了没法在电视上装", CAUTION);
        put("com.tcl.tvappmanager", "欢视助手/应用管家", "应用管理入口", CAUTION);
        put("com.tcl.usercenter", "用户中心", "账号/会员入口", SAFE);
        put("com.tcl.gallery", "相册", "预装相册", CAUTION);
        put("com.tcl.ui_mediaCenter", "U 盘文件管理", "读 U 盘用", CAUTION);
        put("com.tcl.browser", "TCL 浏览器", "内置浏览器", CAUTION);
        put("com.tcl.miracast", "Miracast 投屏", "安卓投屏", CAUTION);
        put("com.tcl.MultiScreenInteraction_TV", "多屏互动", "手机投屏/互联", CAUTION);
        put("com.tcl.magiconnectfree", "多屏互联", "手机互联", CAUTION);
        put("com.tcl.tclmusic", "QQ 音乐（TCL 版）", "预装音乐，删", SAFE);
        put("com.tcl.videoplayer", "视频播放器", "预装播放器", CAUTION);
        put("com.tcl.audioplayer", "音乐播放器", "预装播放器", CAUTION);
        put("com.tcl.ota", "系统在线升级", "固件更新", CAUTION);
        put("com.tcl.update", "系统更新", "固件更新", CAUTION);
        put("com.tcl.versionUpdateApp", "系统版本更新", "固件更新", CAUTION);
        put("com.tcl.smarthome", "智慧家居", "智能家居联动", CAUTION);
        put("com.tcl.connect", "互联服务", "设备互联", CAUTION);
        put("com.tcl.convergehome", "智慧家居（聚合）", "智能家居入口", CAUTION);
        put("com.tcl.factory.view", "工厂菜单", "售后菜单，别动", CAUTION);
        put("com.tcl.initsetup", "开机引导", "首次开机设置，装完就不用了", SAFE);
        put("com.tcl.notereminder", "记事提醒", "预装小工具，删", SAFE);
        put("com.tcl.tshop", "T 惠购", "购物商城，删", SAFE);
        put("com.tcl.gamecenter", "T2 游戏中心", "预装游戏，删", SAFE);
        put("com.tcl.appreciate.art", "艺生活", "预装内容 App，删", SAFE);
        put("com.tcl.ffkaraoke", "全民 K 歌（TCL 版）", "预装 K 歌，删", SAFE);
        put("com.tcl.tliveplay", "轮播频道", "预装轮播，删", SAFE);
        put("com.tcl.bootadservice", "开机广告服务", "开机广告，删了开机更快", SAFE);
        put("com.tcl.waterfall.overseas", "瀑布流推荐", "首页推荐流", SAFE);
        put("com.tcl.smartalexa", "Alexa 集成", "海外版语音助手", SAFE);
        put("com.tcl.dashboard", "仪表盘", "预装工具页", SAFE);
        put("com.tcl.guard", "电视卫士", "所谓杀毒，删", SAFE);
        put("com.tcl.tvweishi", "电视卫士服务", "所谓杀毒后台，删", SAFE);
        put("com.tcl.ocean.instructions", "电子说明书", "说明书 App，删", SAFE);
        put("com.tcl.exhibit", "展台模式", "商场演示，删", SAFE);
        put("com.tcl.ads", "TCL 广告", "广告下发", SAFE);
        put("com.advertise.service", "广告服务", "广告 SDK", SAFE);
        put("com.tcl.pushservice", "TCL 推送", "营销推送", SAFE);
        put("com.tcl.wholenetsearch", "全局搜索", "预装搜索", SAFE);
        put("com.tcl.esticker", "贴纸功能", "预装小功能，删", SAFE);
        put("com.tcl.t_solo", "预装内容应用", "海外预装，删", SAFE);
        put("com.tcl.partnercustomizer", "运营商定制", "合作方定制入口，删", SAFE);
        put("com.tcl.bi", "数据统计", "埋点统计，删", SAFE);
        put("com.tcl.voice", "小 T 语音", "语音助手", CAUTION);
        put("com.tcl.xiaoT", "小 T 助手", "语音助手界面", CAUTION);
        // A different key from com.iflytek.xiri.tv in the miscellaneous block. Both rows stay in
        // the table.
        put("com.iflytek.xiri", "讯飞语音", "语音识别后台", CAUTION);
    }

    /**
     * Wraps each row in a new Info and stores it under the package string unchanged. Keys that
     * differ only in case are separate entries, so com.tcl.MultiScreenInteraction_TV must be
     * looked up with exactly that casing.
     */
    private static void put(String pkg, String name, String desc, int risk) {
        DB.put(pkg, new Info(name, desc, risk));
    }

    /**
     * Returns null when the exact name is absent. Callers that need an Info for every package go
     * to guess in that case.
     */
    public static Info get(String pkg) { return DB.get(pkg); }
    /**
     * Exact-key test. Because put never stores null, true here means get returns an Info.
     */
    public static boolean has(String pkg) { return DB.containsKey(pkg); }

    /** 猜品牌：按包名子串识别 */
    public static String guessVendor(String pkg) {
        // pkg must not be null. Lowercasing once makes every contains check below
        // case-insensitive. The rows run top to bottom and the first hit returns, so a name
        // holding markers from two rows gets the label of the earlier row.
        String p = pkg.toLowerCase();
        if (p.contains("hisense") || p.contains("vidaa") || p.contains("jamdeo") || p.contains("hitv") || p.contains("keylab")) return "海信";
        // Needs the marker between dots or as the com.tcl prefix. com.foo.tclplayer, for instance,
        // passes this row and falls through.
        if (p.contains(".tcl.") || p.startsWith("com.tcl")) return "TCL";
        if (p.contains("coocaa") || p.contains("tianci") || p.contains("icoolme")) return "创维";
        if (p.contains("skyworth")) return "创维";
        if (p.contains("ffalcon")) return "雷鸟";
        if (p.contains("changhong")) return "长虹";
        if (p.contains("konka")) return "康佳";
        if (p.contains("haier")) return "海尔";
        if (p.contains("huawei") || p.contains("honor")) return "华为";
        if (p.contains("letv") || p.contains("leeco")) return "乐视";
        // Besides the substrings, any name starting with com.mi. is caught here, even when it
        // holds none of the listed words.
        if (p.contains("xiaomi") || p.contains("mitv") || p.contains("mibox") || p.contains("miui") || p.startsWith("com.mi.")) return "小米";
        if (p.contains("qiyi") || p.contains("gitv")) return "爱奇艺";
        if (p.contains("ktcp")) return "腾讯视频";
        if (p.contains("tudou") || p.contains("cibn")) return "优酷";
        if (p.contains("hunantv") || p.contains("mgtv")) return "芒果 TV";
        if (p.contains("xiaodianshi") || p.contains("bilibili")) return "哔哩哔哩";
        if (p.contains("dangbei")) return "当贝";
        if (p.contains("tmall") || p.contains("yunos") || p.contains("alios") || p.contains("aliyun")) return "阿里";
        if (p.contains("philips") || p.contains("tpvision")) return "飞利浦";
        if (p.contains("sony")) return "索尼";
        if (p.contains("samsung")) return "三星";
        if (p.contains("lg.") || p.startsWith("com.lg")) return "LG";
        if (p.contains("sharp")) return "夏普";
        if (p.contains("panasonic")) return "松下";
        if (p.contains("toshiba")) return "东芝";
        if (p.contains("fengmi") || p.contains("formovie")) return "峰米";
        if (p.contains("xgimi")) return "极米";
        if (p.contains("jmgo")) return "坚果";
        if (p.contains("alios") || p.contains("aliyun")) return "阿里云OS";
        if (p.contains("google")) return "Google";
        if (p.contains("netflix")) return "Netflix";
        if (p.contains("amazon")) return "Amazon";
        if (p.contains("youtube")) return "YouTube";
        if (p.contains("mstar") || p.contains("mtk") || p.contains("mediatek")) return "芯片厂商";
        // Fallback when no row matched. The method never returns null, so guess always has a
        // vendor to put in front of the role.
        return "第三方";
    }

    /** 猜用途（关键词识别，标注为推测） */
    public static String guessRole(String pkg) {
        // Each test uses String.matches, which must cover the whole string, hence the .* wrappers.
        // The first pattern that fits returns its label, and null means none fitted. roleRisk
        // switches on these exact label strings. A label renamed here without the same change
        // there drops to the CAUTION default.
        String p = pkg.toLowerCase();
        // 具体家族先匹配，防被下面的通用关键词误判
        if (p.matches(".*(jamdeo\\.tv\\.vod|movieplatform|tvhome|_home|\\.home$).*")) return "桌面";
        if (p.matches(".*(smarthome|convergehome|smarthome_tv).*")) return "智慧家居";
        // Keys such as dtv, tuner and \\.atv are plain substrings. Any name containing them is
        // labelled as a broadcast or signal-source component before the generic rules run.
        if (p.matches(".*(livetv|live_tv|tvinput|hitvinput|dtv|tuner|tmbs|\\.atv).*")) return "电视直播/信号源";
        if (p.matches(".*(inputmethod|tianciime|padinputmethod|sogou\\.tv).*")) return "输入法";
        if (p.matches(".*(kpad|remoteupgrade|raycode|remotecontroller|\\.rc\\.|remoteservice).*")) return "遥控/输入";
        if (p.matches(".*(prism|uifac|ccosservice|tvservice|systemservice).*")) return "界面框架";
        // Example: com.hisense.tv.advertisementproxy fits none of the rules above. It matches
        // advertisement here and returns 广告投放, which roleRisk maps to SAFE.
        if (p.matches(".*(advertisement|business\\.ad|\\.ad$|adproxy|adproxy).*")) return "广告投放";
        if (p.matches(".*(logreport|platformreport|tokeniz|\\.das$|dasapp|\\.report).*")) return "数据统计上报";
        if (p.matches(".*(message|notify|notification).*")) return "消息通知（多为营销弹窗）";
        if (p.matches(".*(videochat|videocall).*")) return "视频通话";
        if (p.matches(".*(familyalbum|\\.album|photo.*share).*")) return "家庭相册";
        if (p.matches(".*(smartimage|imagescan|\\.infer|recommend).*")) return "内容推荐（多为推广）";
        if (p.matches(".*(childlock|parental).*")) return "儿童锁/家长控制";
        if (p.matches(".*(autotest|factorytest|cts).*")) return "出厂/兼容性测试";
        // demo(?!cracy) is a negative lookahead. demo counts unless it is followed directly by
        // cracy.
        if (p.matches(".*(demonstrate|demo(?!cracy)).*")) return "卖场/演示模式";
        if (p.matches(".*(storagemonitor|storage.monitor).*")) return "存储监控";
        if (p.matches(".*(karaoke|karaok).*")) return "K歌";
        // Two full-string alternatives joined by a top-level |. Either one fitting the whole
        // lowercased name is enough.
        if (p.matches(".*\\.ai\\.service.*|.*(aiservice).*")) return "AI/语音服务";
        if (p.matches(".*android\\.ext\\..*")) return "系统扩展组件";
        if (p.matches(".*(storemode|\\.demo).*")) return "卖场演示模式";
        if (p.matches(".*(avatar|resources|\\.res\\.).*")) return "资源包";
        if (p.matches(".*(storagemonitor|monitor).*")) return "存储/状态监控";
        if (p.matches(".*(tiletransition|transition|\\.anim).*")) return "界面动画";
        if (p.matches(".*(hicloud|cloud).*")) return "云服务";
        if (p.matches(".*(member|\\.vip|account).*")) return "会员/账号";
        if (p.matches(".*(tutorial|guide|handbook).*")) return "玩机教程";
        if (p.matches(".*(videocall|videochat).*")) return "视频通话";
        if (p.matches(".*(livetv|broadcast|dtmb).*")) return "电视直播";
        if (p.matches(".*(prism|uifac|uifactory).*")) return "界面组件";
        if (p.matches(".*(karaok).*")) return "K歌";
        // Reached only if every specific rule above failed. com.konka.appstore lands here as 应用商店.
        // That label is not in roleRisk's lists, so guessed stores come out as CAUTION.
        if (p.matches(".*(appstore|appmarket|app_market|\\.store\\.|market).*")) return "应用商店";
        if (p.matches(".*(advert|adservice|adsolution|\\.ads?\\.|adsdk|adpush|bootad).*")) return "广告";
        if (p.matches(".*(pushservice|\\.push|push\\.).*")) return "消息推送（多为广告）";
        if (p.matches(".*(analytic|telemetry|statistic|\\.report|devicereport|beacon).*")) return "数据统计上报";
        if (p.matches(".*(gamecenter|gamehall|\\.game\\.|gameservice).*")) return "游戏中心";
        if (p.matches(".*(mall|shop|store\\.tv|payment|\\.pay|wallet).*")) return "购物/支付";
        // Order decides between overlapping keywords. com.foo.update.service returns 系统更新 here
        // before the \\.service rule further down can label it 后台服务.
        if (p.matches(".*(upgrade|ota|update).*")) return "系统更新";
        if (p.matches(".*(video|player|media|movie|vod).*")) return "影音播放";
        if (p.matches(".*(music|audio|karaoke).*")) return "音乐/K歌";
        if (p.matches(".*(settings|setting).*")) return "系统设置";
        if (p.matches(".*(launcher|tvhome|home).*")) return "桌面";
        if (p.matches(".*(inputmethod|input|ime).*")) return "输入法";
        if (p.matches(".*(gallery|photo|picture).*")) return "相册";
        if (p.matches(".*(weather).*")) return "天气";
        if (p.matches(".*(voice|speech|asr|tts|assistant).*")) return "语音助手";
        if (p.matches(".*(remote|control|keypad).*")) return "遥控/输入";
        if (p.matches(".*(cast|mirror|share|dlna|upnp|airplay|miracast|multiscreen|screenshare).*")) return "投屏/屏幕共享";
        if (p.matches(".*(bluetooth|wifi|network|ethernet).*")) return "网络/蓝牙";
        if (p.matches(".*(systemui|statusbar|navigationbar).*")) return "状态栏/导航栏";
        if (p.matches(".*(screensaver|wallpaper|daydream).*")) return "屏保/壁纸";
        // \\.service fits a very wide range of names, so it sits after almost every specific rule.
        if (p.matches(".*(systemservice|tvservice|centralservice|\\.service).*")) return "后台服务";
        if (p.matches(".*(help|care|customerservice|feedback|usercare).*")) return "客服/帮助";
        if (p.matches(".*(recommend|discover|content).*")) return "内容推荐（多为广告）";
        if (p.matches(".*(browser|webview|chrome).*")) return "浏览器内核";
        if (p.matches(".*(filemanager|explorer|mediacenter).*")) return "文件/媒体管理";
        // A null here makes isUnknownRole true for packages not in the table. It also makes
        // roleRisk return -1, which sends guess to the word-splitting branch.
        return null;
    }

    /** 应用标签词 → 中文名（如 "Store"→应用商店） */
    private static final Map<String, String> LABEL_ZH = new LinkedHashMap<>();
    static {
        // 把常见名字/别名/英文 → 中文（lab 会去掉空格/特殊字符做 key）
        lab("appstore", "应用商店"); lab("app market", "应用商店"); lab("appmarket", "应用商店");
        // store and market are short keys early in the order. In the substring scan, a label such
        // as Kids Market hits market first and returns 应用商店, never reaching kids further down.
        lab("store", "应用商店"); lab("market", "应用商店"); lab("appgallery", "应用商店");
        lab("browser", "浏览器"); lab("web browser", "浏览器"); lab("webbrowser", "浏览器");
        lab("chrome", "浏览器"); lab("odinbrowser", "海信浏览器");
        lab("media center", "媒体中心"); lab("mediacenter", "媒体中心");
        lab("media player", "视频播放器"); lab("mediaplayer", "视频播放器");
        lab("video player", "视频播放器"); lab("videoplayer", "视频播放器");
        // video comes before many longer keys. Video Plus has no exact entry, and the scan returns
        // 视频 as soon as it reaches this key.
        lab("video", "视频"); lab("movie", "影视"); lab("cinema", "影视");
        lab("music", "音乐"); lab("music player", "音乐"); lab("musicplayer", "音乐");
        lab("audio", "音频");
        lab("gallery", "相册"); lab("photo", "相册"); lab("photos", "相册");
        lab("album", "相册"); lab("picture", "相册"); lab("image", "相册");
        lab("file manager", "文件管理"); lab("filemanager", "文件管理");
        lab("file browser", "文件管理"); lab("filebrowser", "文件管理");
        lab("file explorer", "文件管理"); lab("fileexplorer", "文件管理");
        lab("explorer", "文件管理"); lab("es file", "ES文件管理器");
        lab("game", "游戏"); lab("game center", "游戏中心"); lab("gamecenter", "游戏中心");
        lab("game hall", "游戏中心"); lab("gamehall", "游戏中心"); lab("games", "游戏");
        lab("weather", "天气");
        lab("clock", "时钟");
        lab("calendar", "日历");
        lab("settings", "设置"); lab("setting", "设置");
        lab("screensaver", "屏保"); lab("screen saver", "屏保"); lab("wallpaper", "壁纸");
        lab("software update", "系统升级"); lab("softwareupdate", "系统升级");
        lab("system update", "系统升级"); lab("systemupdate", "系统升级");
        lab("fota", "系统升级"); lab("ota", "系统升级"); lab("upgrade", "系统升级"); lab("update", "系统升级");
        lab("push", "推送服务"); lab("push service", "推送服务"); lab("pushservice", "推送服务");
        lab("analytics", "数据统计"); lab("statistic", "数据统计"); lab("statistics", "数据统计");
        lab("feedback", "用户反馈"); lab("help", "帮助"); lab("support", "客服支持");
        lab("user care", "客服支持"); lab("usercare", "客服支持");
        lab("karaoke", "K歌"); lab("ktv", "K歌");
        lab("mall", "商城"); lab("shop", "商城"); lab("shopping", "商城");
        lab("payment", "支付"); lab("pay", "支付"); lab("wallet", "钱包");
        lab("education", "教育"); lab("edu", "教育"); lab("kids", "儿童");
        lab("media share", "投屏"); lab("mediashare", "投屏"); lab("media sharing", "投屏");
        lab("screen share", "投屏"); lab("screenshare", "投屏"); lab("screen mirroring", "投屏");
        lab("screenmirroring", "投屏"); lab("miracast", "投屏"); lab("airplay", "投屏");
        lab("dlna", "DLNA投屏"); lab("multiscreen", "多屏互动"); lab("cast screen", "投屏"); lab("castscreen", "投屏");
        lab("remote", "手机遥控"); lab("remote now", "海信遥控(RemoteNOW)"); lab("remotenow", "海信遥控(RemoteNOW)");
        // The key voicecontrol is rewritten near the end of this block to 语音控制. An exact lookup
        // returns that value, while the key keeps this earlier scan position.
        lab("voice", "语音助手"); lab("voice control", "语音助手"); lab("voicecontrol", "语音助手");
        lab("speech", "语音助手"); lab("assistant", "语音助手");
        lab("bluetooth", "蓝牙"); lab("wifi", "WiFi服务"); lab("network", "网络服务");
        lab("usb", "U盘播放"); lab("tips", "使用提示");
        lab("guide", "使用指南"); lab("launcher", "桌面"); lab("home", "桌面");
        lab("tv home", "电视桌面"); lab("tvhome", "电视桌面");
        lab("smart home", "智能家居"); lab("smarthome", "智能家居");
        // 聚好看包名拼音家族（海信应用）
        lab("juhaokan", "聚好看"); lab("jvhaokan", "聚好看");
        lab("juhaoxuan", "聚好选"); lab("juhaopian", "聚好片"); lab("jvhaopian", "聚好片");
        lab("juyinhe", "聚音盒"); lab("juyinyue", "聚音乐");
        // 拼音家族（中文应用名拼音）
        lab("tianqi", "天气");
        lab("rili", "日历");
        lab("shizhong", "时钟");
        lab("xiangce", "相册");
        lab("tupian", "图片");
        lab("yinyue", "音乐");
        lab("gequ", "歌曲");
        lab("youxi", "游戏");
        lab("youxizhongxin", "游戏中心");
        lab("gouwu", "购物");
        lab("shangcheng", "商城");
        lab("shangdian", "商店");
        lab("jiaoyu", "教育");
        lab("ertong", "儿童");
        lab("yule", "娱乐");
        lab("shipin", "视频");
        lab("dianying", "电影");
        lab("yingshi", "影视");
        lab("shezhi", "设置");
        lab("yingyong", "应用");
        lab("shengji", "系统升级");
        lab("touping", "投屏");
        lab("toushe", "投屏");
        lab("duoping", "多屏");
        lab("yuyin", "语音助手");
        lab("wenjian", "文件");
        lab("liulanqi", "浏览器");
        lab("pingbao", "屏保");
        lab("bizhi", "壁纸");
        lab("zhifu", "支付");
        lab("qianbao", "钱包");
        // 常见影视/第三方应用名
        lab("ka la ok", "K歌");
        lab("kalaoke", "K歌");
        lab("netflix", "Netflix（国外影视）");
        lab("youtube", "YouTube（国外视频）");
        lab("prime video", "Prime Video");
        lab("primevideo", "Prime Video");
        lab("iqiyi", "爱奇艺");
        lab("qiyi", "爱奇艺");
        lab("tencent video", "腾讯视频");
        lab("tencentvideo", "腾讯视频");
        lab("qqvideo", "腾讯视频");
        lab("mango", "芒果TV");
        lab("mangotv", "芒果TV");
        lab("youku", "优酷");
        lab("sohu", "搜狐视频");
        lab("letv", "乐视视频");
        lab("pptv", "PPTV");
        lab("pplive", "PPTV");
        lab("funshion", "风行视频");
        lab("bestv", "百视通");
        lab("wasu", "华数");
        lab("gitv", "银河GITV");
        lab("cibn", "CIBN(国广)");
        // Normalises to bestv, the same key as a few lines up, with the same value.
        lab("besTV", "百视通");
        lab("douyin", "抖音");
        lab("kuaishou", "快手");
        lab("kodi", "Kodi播放器");
        lab("vlc", "VLC播放器");
        // Lowercasing leaves these characters unchanged. Any label containing them hits this key
        // during the scan, unless an earlier key is also contained in it.
        lab("当贝", "当贝市场");
        lab("dangbei", "当贝市场");
        // 海信特色
        lab("usbupgrade", "U盘升级");
        lab("remoteupgrade", "远程升级");
        lab("familyalbum", "家庭相册");
        lab("family album", "家庭相册");
        lab("tiletransition", "转场动画");
        lab("videochat", "视频通话");
        lab("himeet", "嗨见(视频通话)");
        lab("uifac", "界面组件");
        lab("prism", "界面组件");
        lab("infer", "内容推荐");
        lab("juhao", "聚好用");
        lab("juhao yong", "聚好用");
        lab("smartimages", "小聚识图");
        lab("xiaoju", "小聚识图");
        lab("storemode", "卖场模式");
        lab("hicloud", "海信云服务");
        // Replaces the 语音助手 value stored for this key earlier.
        lab("voicecontrol", "语音控制");
        lab("vidaaassistant", "VIDAA语音助手");
    }
    /**
     * Lowercases and deletes whitespace, underscores, hyphens and dots. fromLabel applies the same
     * transform, so keys and labels compare in one form; Media-Center becomes mediacenter.
     */
    private static void lab(String key, String zh) { LABEL_ZH.put(key.toLowerCase().replaceAll("[\\s_\\-.]", ""), zh); }

    /** 按应用名查中文 */
    public static String fromLabel(String label) {
        // Null or all-whitespace labels give null without touching either table.
        if (label == null || label.trim().isEmpty()) return null;
        // Game Center becomes gamecenter, which is then an exact hit.
        String k = label.toLowerCase().replaceAll("[\\s_\\-.]", "");
        // A label made only of separators, such as "._-", passes the trim check but ends up empty
        // here and returns null.
        if (k.isEmpty()) return null;
        // An exact hit wins over any substring match.
        String exact = LABEL_ZH.get(k);
        if (exact != null) return exact;
        // Returns the value of the first key, in insertion order, that k contains. My Game Center
        // Pro becomes mygamecenterpro. No earlier key fits, but game does, so the result is 游戏
        // rather than 游戏中心.
        for (Map.Entry<String, String> e : LABEL_ZH.entrySet())
            if (k.contains(e.getKey())) return e.getValue();
        // 最后交给拆词表
        return Words.gloss(label);
    }

    /** 不在库里的包：按厂商/用途推测一条说明 */
    public static Info guess(String pkg) {
        // Collects sentence fragments that are joined with "；" into the Info description.
        List<String> why = new ArrayList<>();
        String vendor = guessVendor(pkg);
        String role = guessRole(pkg);
        // -1 comes only from a null role, which skips this block. Inside it the risk is always 0,
        // 1 or 2.
        int risk = roleRisk(role);     // 分类决定风险
        if (role != null) {
            // The display name is vendor, a middle dot and role, for example 第三方 · 数据统计上报.
            String nm = vendor + " · " + role;
            // PROTECT text says the package is locked. CAUTION text says only the feature
            // disappears.
            if (risk == PROTECT) {
                why.add("按包名推断：这是" + vendor + "的" + role + "，开机/遥控/基础功能要用");
                why.add("删了可能开不了机或遥控失灵，已锁定");
            } else if (risk == SAFE) {
                why.add("按包名推断：属于" + role + "类，删了不影响看电视");
            } else {
                why.add("按包名推断：这是" + vendor + "的" + role);
                why.add("删了电视还能用，只是这项功能会消失");
            }
            // Trace for com.foo.statistic: the vendor is 第三方 and the role is 数据统计上报 (risk SAFE).
            // The result is Info("第三方 · 数据统计上报", "按包名推断：属于数据统计上报类，删了不影响看电视", SAFE).
            return new Info(nm, String.join("；", why), risk < 0 ? CAUTION : risk);
        }
        // 用途猜不出 → 用词表拆包名；拆不出才「用途不明」
        String k = Words.glossPackage(pkg);
        String nm;
        if (k != null) {
            nm = vendor + " · " + k;
            why.add("按包名拆词推测：可能是「" + k + "」相关，具体不确定");
        } else {
            nm = vendor + " · 用途不明";
            why.add("按包名判断属于" + vendor + "，但具体用途看不出来");
        }
        // Both fallback branches end with this sentence and return CAUTION, whatever vendor was
        // found.
        why.add("看不准的包默认当「不可卸载」处理");
        return new Info(nm, String.join("；", why), CAUTION);
    }

    /** 库里有的按库，否则按猜出的用途判断是否受保护 */
    public static boolean isProtect(String pkg) {
        // The table answers first, even when guessRole would say otherwise. An unlisted
        // com.foo.launcher has no entry, guessRole returns 桌面, and the result is true.
        Info i = DB.get(pkg);
        if (i != null) return i.risk == PROTECT;
        // An unmatched name gives -1 here, so isProtect returns false, although guess reports
        // CAUTION for the same package.
        return roleRisk(guessRole(pkg)) == PROTECT;
    }

    public static boolean isUnknownRole(String pkg) {
        // True exactly for the packages where guess takes the word-splitting branch.
        return DB.get(pkg) == null && guessRole(pkg) == null;
    }

    /** 用途分类 → 风险等级 */
    private static int roleRisk(String role) {
        // -1 sits outside the three risk constants, so callers comparing with PROTECT or SAFE
        // treat it as neither.
        if (role == null) return -1;                 // -1 = 分类不出，看不准
        switch (role) {
            // 受保护：删了开不了机/遥控失灵/基础功能全废
            case "桌面": case "界面框架": case "界面组件": case "输入法":
            case "遥控/输入": case "电视直播/信号源": case "状态栏/导航栏":
            case "系统框架": case "系统设置": case "系统扩展组件":
            case "应用安装器":
                return Apps.PROTECT;
            // 安全可卸：推广/统计/测试等，删了不影响看电视
            case "数据统计上报": case "购物/支付": case "K歌": case "天气":
            case "广告": case "日历": case "出厂/兼容性测试": case "广告投放":
            case "游戏中心": case "消息推送（多为广告）": case "玩机教程":
            case "卖场演示模式": case "屏保/壁纸": case "内容推荐（多为广告）":
            case "卖场/演示模式": case "内容推荐（多为推广）":
                return Apps.SAFE;
            default:
                // Every other non-null label becomes CAUTION, for example 应用商店, 影音播放, 语音助手 and
                // 投屏/屏幕共享.
                return Apps.CAUTION;                  // 其余按谨慎算
        }
    }

    /** 关键组件（删了系统/基础功能会坏），不参与自动清理 */
    public static boolean isCritical(String pkg) {
        // A null package counts as critical, so a caller filtering on this method keeps it. The
        // checks below compare pkg with its original casing.
        if (pkg == null) return true;
        Info i = DB.get(pkg);
        // Only PROTECT rows count here. SAFE and CAUTION rows fall through to the name rules.
        if (i != null && i.risk == PROTECT) return true;            // 库里标保护 → 不能当广告删
        if (pkg.equals("android")) return true;
        // Any name under this prefix is critical regardless of its table risk, for example
        // com.android.captiveportallogin.
        if (pkg.startsWith("com.android.")) return true;            // 系统组件
        if (pkg.startsWith("com.google.android.")) return true;     // GMS/框架等
        if (pkg.startsWith("mstar.")) return true;                  // 厂商底层
        // Plain substring test. com.foo.launcher, which has no table row, returns true here.
        if (pkg.contains("systemui") || pkg.contains("launcher")) return !pkg.equals("com.talrora.app");
        if (pkg.equals("com.miui.core") || pkg.equals("com.miui.daemon")) return true;
        // Any name containing inputmethod returns true, whatever its table risk.
        if (pkg.contains("inputmethod")) return true;
        // Covers names ending in .settings or containing .settings. as a segment, such as
        // com.foo.settings.ui. A name like com.foo.mysettings matches neither test.
        if (pkg.endsWith(".settings") || pkg.contains(".settings.")) return true;
        // Every package not caught above is non-critical, including table rows marked SAFE or
        // CAUTION.
        return false;
    }

    /** 像推广类的包（广告/统计/商店/推广），关键组件除外 */
    public static boolean looksPromo(String pkg) {
        // The regex runs on the lowercased name, but isCritical receives the original string.
        String p = pkg.toLowerCase();
        // Critical packages are excluded before the regex runs. com.android.providers.downloads
        // ends in ads, which the pattern would accept, but it returns false here.
        if (isCritical(pkg)) return false;   // 关键组件不算
        // ads?([._]|$) means ad or ads followed by a dot, an underscore or the end of the name.
        // com.foo.ads is not critical and ends in ads, so it returns true.
        return p.matches(".*(ads?([._]|$)|advert|analytics|telemetry|appstore|appmarke|appmarket|recommend|voucher|gamecenter|mall|shop|upgrade|push|statistic|report).*");
    }
}
