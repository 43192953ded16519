/*
 * Builds a fixed lowercase table from English words, vendor codes and pinyin spellings to Chinese
 * glosses, and turns identifiers such as package names or resource ids into a space-separated
 * Chinese gloss. An identifier is first cut into tokens at non-alphanumeric characters and at
 * lower-to-upper case changes. Each token is looked up whole, and if it is absent, the token is
 * scanned left to right for the longest known word at each position. Distinct glosses are joined
 * in the order they are first met, and null is returned when nothing matches. The package variant
 * only trims a dotted name to its last three segments before taking the same path.
 */
package com.talrora.tvtools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 词汇语义标注（精简版）。
 *
 * <p>使词汇库带有语义标签，给词加语义来解歧义。把
 * 代码标识符（包名 / 资源id）拆成词，查表得到中文语义，用于生成 Semantic 字段。
 * 这样搜"广告"能命中 com.xxx.adproxy 这类实际没出现"广告"字样的包。
 *
 * <p>外部通过 {@link #gloss(String)} 和 {@link #glossPackage(String)} 取用。
 */
public final class Words {

    /**
     * Keys are lowercase words with spaces, underscores, hyphens and dots removed. The map is
     * filled only by the static initializer below and only read afterwards. A word registered
     * twice keeps the gloss from its last call, so picture ends up as 图像 rather than 图片.
     */
    private static final Map<String, String> GLOSSARY = new HashMap<>();

    static {
        // 广告/推广
        w("ad", "广告"); w("ads", "广告"); w("adv", "广告"); w("advert", "广告");
        w("advertisement", "广告"); w("advertising", "广告"); w("adproxy", "广告代理");
        w("promo", "推广"); w("promote", "推广"); w("promotion", "推广");
        w("recommend", "推荐"); w("recommendation", "推荐"); w("infer", "内容推荐");
        w("push", "推送"); w("notification", "通知"); w("message", "消息/通知");

        // 商店/市场
        w("store", "商店"); w("appstore", "应用商店"); w("market", "应用商店");
        w("mall", "商城"); w("shop", "商城"); w("pay", "支付");
        w("payment", "支付"); w("wallet", "钱包");

        // 媒体/娱乐
        w("game", "游戏"); w("gamecenter", "游戏中心"); w("music", "音乐");
        w("video", "视频"); w("movie", "影视"); w("vod", "点播");
        w("live", "直播"); w("tv", "电视"); w("channel", "频道");
        w("epg", "节目单"); w("media", "媒体"); w("center", "中心");
        w("gallery", "相册"); w("album", "相册"); w("familyalbum", "家庭相册");
        w("photo", "照片"); w("picture", "图片"); w("camera", "相机");
        w("screenshot", "截屏"); w("record", "录制"); w("recorder", "录音/录制");
        w("screen", "屏幕"); w("screensaver", "屏保"); w("screensavertv", "屏保");
        w("wallpaper", "壁纸"); w("theme", "主题"); w("launcher", "桌面");
        w("home", "桌面/主页"); w("homescreen", "桌面");

        // 设置/系统
        w("setting", "设置"); w("settings", "设置"); w("config", "配置");
        w("input", "输入"); w("inputmethod", "输入法"); w("keyboard", "键盘");
        w("remote", "遥控"); w("controller", "遥控器"); w("key", "按键");
        w("voice", "语音"); w("speech", "语音"); w("assistant", "助手");
        w("ai", "AI"); w("search", "搜索"); w("browser", "浏览器");
        w("web", "网页"); w("file", "文件"); w("files", "文件");
        w("manager", "管理器"); w("explorer", "文件管理"); w("download", "下载");
        w("upload", "上传"); w("update", "更新"); w("upgrade", "升级");
        w("ota", "系统升级"); w("firmware", "固件"); w("install", "安装");
        w("installer", "安装器"); w("backup", "备份"); w("restore", "恢复");
        w("sync", "同步"); w("cloud", "云服务"); w("account", "账号");
        w("user", "用户"); w("login", "登录"); w("auth", "认证");
        w("member", "会员"); w("vip", "会员"); w("order", "订单");
        w("coupon", "优惠券");

        // 工具/功能
        w("weather", "天气"); w("calendar", "日历"); w("clock", "时钟");
        w("alarm", "闹钟"); w("time", "时间"); w("map", "地图");
        w("location", "定位"); w("navi", "导航"); w("news", "新闻");
        w("book", "图书"); w("read", "阅读"); w("reader", "阅读器");
        w("edu", "教育"); w("education", "教育"); w("study", "学习");
        w("kid", "儿童"); w("child", "儿童"); w("childlock", "儿童锁");
        w("parental", "家长控制"); w("health", "健康"); w("sport", "运动");
        w("fitness", "健身"); w("yoga", "瑜伽"); w("gamepad", "手柄");

        // 连接/投屏
        w("cast", "投屏"); w("mirror", "镜像投屏"); w("mirroring", "镜像投屏");
        w("projection", "投屏"); w("airplay", "AirPlay投屏"); w("dlna", "DLNA");
        w("upnp", "UPnP设备发现"); w("miracast", "Miracast投屏"); w("bluetooth", "蓝牙");
        w("wifi", "无线网络"); w("network", "网络"); w("net", "网络");
        w("ethernet", "有线网络"); w("hotspot", "热点");

        // 打印/扫码/支付
        w("print", "打印"); w("printing", "打印"); w("scan", "扫描");
        w("qr", "二维码"); w("barcode", "条码"); w("pay", "支付");
        w("nfc", "NFC");

        // K歌/演示/服务
        w("karaok", "K歌"); w("karaoke", "K歌"); w("ktv", "K歌");
        w("sing", "唱歌"); w("dance", "舞蹈"); w("fitness", "健身");
        w("story", "故事"); w("cartoon", "动画"); w("demo", "演示");
        w("demonstrate", "演示"); w("storemode", "卖场模式"); w("tutorial", "教程");
        w("guide", "向导"); w("help", "帮助"); w("faq", "常见问题");
        w("feedback", "意见反馈"); w("service", "服务"); w("customer", "客服");
        w("upgrade", "升级"); w("monitor", "监控"); w("storagemonitor", "存储监控");
        w("storage", "存储"); w("memory", "内存"); w("clean", "清理");
        w("cleaner", "清理"); w("boost", "加速"); w("optimize", "优化");
        w("guard", "守护"); w("protect", "保护"); w("security", "安全");
        w("antivirus", "杀毒"); w("virus", "病毒"); w("power", "电源");
        w("battery", "电池"); w("energy", "节能"); w("sleep", "休眠");
        w("standby", "待机"); w("boot", "开机"); w("startup", "开机启动");
        w("shutdown", "关机"); w("reboot", "重启"); w("reset", "重置");
        w("diagnostic", "诊断"); w("log", "日志"); w("report", "上报");
        w("statistics", "统计"); w("stat", "统计"); w("analytics", "数据分析");
        w("track", "追踪"); w("tracker", "追踪"); w("collect", "数据采集");
        w("tokenizer", "分词"); w("data", "数据"); w("token", "令牌");

        // 界面/显示
        w("panel", "面板"); w("display", "显示"); w("screen", "屏幕");
        w("hdmi", "HDMI"); w("av", "音视频"); w("audio", "音频");
        w("sound", "声音"); w("speaker", "扬声器"); w("volume", "音量");
        w("eq", "音效"); w("dolby", "杜比"); w("hdr", "HDR");
        w("picture", "图像"); w("image", "图像"); w("picturemode", "图像模式");
        w("backlight", "背光"); w("color", "色彩"); w("brightness", "亮度");

        // 存储/硬件
        w("storagemonitor", "存储监控"); w("usb", "U盘"); w("sd", "存储卡");
        w("ir", "红外"); w("infrared", "红外"); w("infared", "红外"); w("ray", "红外(raycode)");
        w("pad", "遥控器(pad)"); w("kpad", "遥控器按键");
        w("touch", "触控"); w("sensor", "传感器"); w("light", "光感");
        w("sense", "感知"); w("smartsense", "智能感知");

        // 通用技术词
        w("system", "系统"); w("systemui", "系统界面"); w("framework", "框架");
        w("core", "核心"); w("base", "基础"); w("common", "通用");
        w("shared", "共享"); w("ext", "扩展"); w("extension", "扩展");
        w("plugin", "插件"); w("addon", "插件"); w("provider", "数据提供");
        w("resolver", "解析器"); w("parser", "解析"); w("proxy", "代理");
        w("agent", "代理(agent)"); w("daemon", "守护进程"); w("server", "服务端");
        w("client", "客户端"); w("api", "接口"); w("sdk", "开发包");
        w("runtime", "运行时"); w("engine", "引擎"); w("kernel", "内核");
        w("test", "测试"); w("autotest", "自动测试"); w("cts", "兼容性测试");
        w("debug", "调试"); w("dev", "开发"); w("tool", "工具");
        w("tools", "工具"); w("utility", "实用工具"); w("util", "工具");
        w("kit", "工具包"); w("bridge", "桥接"); w("hub", "中枢");
        w("gateway", "网关"); w("dashboard", "面板"); w("panel", "面板");
        w("widget", "小组件"); w("dialog", "对话框"); w("popup", "弹窗");
        w("toast", "提示"); w("transition", "转场"); w("animation", "动画");
        w("effect", "特效"); w("tile", "磁贴"); w("tiletransition", "转场动画");
        w("layout", "布局"); w("ui", "界面"); w("ux", "交互");
        w("theme", "主题"); w("style", "样式"); w("font", "字体");
        w("lang", "语言"); w("language", "语言"); w("locale", "语言区域");

        // ★ 域特定项目代号
        //   海信VIDAA/聚好看体系的代号
        w("prism", "界面框架(Prism)");
        w("uifac", "界面组件"); w("fac", "组件");
        w("hisense", "海信"); w("vidaa", "海信VIDAA"); w("jamdeo", "海信聚好看");
        w("hitv", "海信"); w("his", "海信");

        // 电视厂商
        w("xiaomi", "小米"); w("mi", "小米"); w("mitv", "小米电视");
        w("miui", "MIUI"); w("tcl", "TCL"); w("skyworth", "创维");
        w("coocaa", "酷开"); w("changhong", "长虹"); w("konka", "康佳");
        w("haier", "海尔"); w("huawei", "华为"); w("honor", "荣耀");
        w("sony", "索尼"); w("samsung", "三星"); w("philips", "飞利浦");
        w("sharp", "夏普"); w("panasonic", "松下"); w("toshiba", "东芝");
        w("letv", "乐视"); w("leeco", "乐视"); w("fotile", "方太");
        w("iform", "峰米"); w("xgimi", "极米"); w("jmgo", "坚果");
        w("dangbei", "当贝"); w("alios", "阿里云OS"); w("yunos", "阿里云OS");

        // 系统/平台
        w("google", "谷歌"); w("android", "安卓");

        // 方案商/第三方
        w("bajin", "白金(第三方)"); w("bajintech", "白金科技(第三方)");
        w("keylab", "语音引擎(讯飞系)");

        // 应用/品牌
        w("iflytek", "科大讯飞"); w("quark", "夸克"); w("baidu", "百度");
        w("tencent", "腾讯"); w("iqiyi", "爱奇艺"); w("youku", "优酷");
        w("qq", "QQ"); w("wechat", "微信"); w("alipay", "支付宝");
        w("taobao", "淘宝"); w("bilibili", "哔哩哔哩"); w("douyin", "抖音");
        w("kuaishou", "快手");

        // 拼音（中文功能的拼音标识）
        w("tianqi", "天气"); w("rili", "日历"); w("shizhong", "时钟");
        w("naozhong", "闹钟"); w("xiangce", "相册"); w("yinyue", "音乐");
        w("shipin", "视频"); w("dianying", "电影"); w("zhibo", "直播");
        w("touping", "投屏"); w("youxi", "游戏"); w("shangcheng", "商城");
        w("yingyong", "应用"); w("shichang", "市场"); w("sousuo", "搜索");
        w("liulanqi", "浏览器"); w("shezhi", "设置"); w("zhuti", "主题");
        w("bizhi", "壁纸"); w("pibao", "屏保"); w("wangluo", "网络");
        w("lianjie", "连接"); w("shebei", "设备"); w("guanli", "管理");
        w("qingli", "清理"); w("jiasu", "加速"); w("anquan", "安全");
        w("gengxin", "更新"); w("shengji", "升级"); w("beifen", "备份");
        w("huifu", "恢复"); w("tongbu", "同步"); w("zhanghao", "账号");
        w("denglu", "登录"); w("huiyuan", "会员"); w("dingdan", "订单");
        w("zhifu", "支付"); w("qianbao", "钱包"); w("ertong", "儿童");
        w("jiazhang", "家长"); w("xuexi", "学习"); w("jiaoyu", "教育");
        w("jiankang", "健康"); w("tiyu", "体育"); w("xinwen", "新闻");
        w("yuedu", "阅读"); w("tushu", "图书"); w("ditu", "地图");
        w("daohang", "导航"); w("yuyin", "语音"); w("yuancheng", "远程");
        w("yaokong", "遥控"); w("shurufa", "输入法"); w("wenjian", "文件");
        w("xiazai", "下载"); w("shangchuan", "上传"); w("zhaopian", "照片");
        w("luxiang", "录像"); w("luyin", "录音"); w("jietu", "截图");
        w("jiating", "家庭"); w("qinqing", "亲情"); w("shixun", "视频通话");
        w("changjing", "场景"); w("zhushou", "助手"); w("xiaoju", "小聚(海信)");
        w("xiaodu", "小度"); w("juhaokan", "聚好看"); w("jukan", "聚看");
        w("haokan", "好看"); w("juzhang", "巨掌"); w("ludashi", "鲁大师");

        // 补强：开发/系统/通用拼音
        w("dianshi", "电视"); w("ji", "机"); w("jia", "家");
        w("tijian", "体检"); w("guanjia", "管家"); w("zhongxin", "中心");
        w("fuwu", "服务"); w("zhoubao", "周报"); w("tuijian", "推荐");
        w("guanggao", "广告"); w("tuisong", "推送"); w("tongzhi", "通知");
        w("xiaoxi", "消息"); w("shengyin", "声音"); w("yinliang", "音量");
        w("tuxiang", "图像"); w("huamian", "画面"); w("pingmu", "屏幕");
        w("liangdu", "亮度"); w("caise", "色彩"); w("moshi", "模式");
        w("maichang", "卖场"); w("yanshi", "演示"); w("shuoming", "说明");
        w("bangzhu", "帮助"); w("fankui", "反馈"); w("kefu", "客服");
        w("rizhi", "日志"); w("tongji", "统计"); w("shuju", "数据");
        w("cunchu", "存储"); w("neicun", "内存"); w("dianliang", "电量");
        w("dianyuan", "电源"); w("kaiji", "开机"); w("guanji", "关机");
        w("chongqi", "重启"); w("huifuchuchang", "恢复出厂");
        w("zhenduan", "诊断"); w("ceshi", "测试"); w("tiaoshi", "调试");
        w("kaifa", "开发"); w("gongju", "工具"); w("chajian", "插件");
        w("kuangjia", "框架"); w("yinqing", "引擎"); w("zhuti", "主题");
        w("ziti", "字体"); w("yuyan", "语言"); w("jiami", "加密");
        w("jiexi", "解析"); w("daili", "代理"); w("fuwuqi", "服务器");
        w("kehuduan", "客户端");
    }

    /**
     * No instances are made: the class only holds the static table and functions.
     */
    private Words() {}

    /**
     * Registers one entry, normalizing the key the way tokens will arrive. Lowercasing uses
     * Locale.ROOT so the key does not depend on the device locale. Whitespace, underscores,
     * hyphens and dots are stripped, so child_lock would be stored as childlock.
     */
    private static void w(String word, String gloss) {
        GLOSSARY.put(word.toLowerCase(Locale.ROOT).replaceAll("[\\s_\\-.]", ""), gloss);
    }

    /**
     * 把一个标识符（包名/资源id/日志片段）切词并查表，返回语义注释。
     * 查不到词则返回 null。
     */
    public static String gloss(String text) {
        // Null input gives null. An empty or separator-only string yields no tokens and likewise
        // ends in null below.
        if (text == null) return null;
        List<String> tokens = split(text);
        List<String> found = new ArrayList<>();
        for (String t : tokens) {
            // Tokens keep their case from split so that camel-case boundaries can be found. The
            // table is all lowercase, hence lowering here with the same root locale as the keys.
            String key = t.toLowerCase(Locale.ROOT);
            // Single characters are skipped, since no table key is shorter than two letters and
            // the substring scan never tries fewer than two.
            if (key.length() < 2) continue;
            String g = lookup(key);
            // Dedup compares whole gloss strings, so tokens ad and ads both giving 广告 add it once.
            // A composite result like 广告 代理 still counts as a separate entry from 广告.
            if (g != null && !found.contains(g)) found.add(g);
        }
        if (found.isEmpty()) return null;
        // Example: AdProxyService splits into Ad, Proxy and Service, which give 广告, 代理 and 服务,
        // returned as 广告 代理 服务.
        StringBuilder sb = new StringBuilder();
        for (String g : found) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(g);
        }
        return sb.toString();
    }

    /** 子串匹配：用最长命中优先，把复合词（adproxy→广告代理）也识别。 */
    private static final int MAX_TOKEN_LEN = 14;
    /**
     * Tries the token whole first, then scans it greedily: at each position it takes the longest
     * key starting there, appends its gloss and jumps past it, or moves one character on if none
     * fits. Unmatched characters are dropped, and the result is null only when no key occurs
     * anywhere. Example: mihome is not a key, so at position 0 the windows mihome down to mih miss
     * and mi hits 小米; then home at position 2 hits 桌面/主页, giving 小米 桌面/主页.
     */
    private static String lookup(String key) {
        String direct = GLOSSARY.get(key);
        if (direct != null) return direct;
        // 尝试把 token 内部拆成已知词（最长优先）
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < key.length()) {
            boolean matched = false;
            // 从长到短尝试
            for (int len = Math.min(MAX_TOKEN_LEN, key.length() - i); len >= 2; len--) {
                String sub = key.substring(i, i + len);
                String g = GLOSSARY.get(sub);
                if (g != null) {
                    if (out.length() > 0) out.append(' ');
                    out.append(g);
                    i += len;
                    matched = true;
                    break;
                }
            }
            // Advancing one character rather than a whole window lets a key start at any offset,
            // so the x in xhome is passed over and home is still found.
            if (!matched) i++;
        }
        // Glosses are in the order their keys occur in the token, separated by single spaces.
        return out.length() == 0 ? null : out.toString();
    }

    /** 把 CamelCase / a.b.c / a_b_c 拆开 */
    private static List<String> split(String s) {
        // Letters and digits, including non-ASCII letters, build the current token; any other
        // character ends it. Runs of separators therefore produce no empty tokens.
        List<String> r = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                // A new token starts at an uppercase letter only when the previous character is
                // not uppercase. Because cur is non-empty here, i is at least 1 and the previous
                // character is the one last appended. So adProxy becomes ad and Proxy, while an
                // uppercase run like HDMIInput stays one token and is left to the substring scan
                // in lookup, which yields HDMI 输入.
                if (cur.length() > 0 && Character.isUpperCase(c)
                        && !Character.isUpperCase(s.charAt(i - 1))) {
                    r.add(cur.toString()); cur.setLength(0);
                }
                cur.append(c);
            } else {
                if (cur.length() > 0) { r.add(cur.toString()); cur.setLength(0); }
            }
        }
        // Flushes the final token, which has no trailing separator to end it.
        if (cur.length() > 0) r.add(cur.toString());
        return r;
    }

    /** 取包名末尾 3 段切词查表(功能词: standby.chongqi→待机 重启) */
    public static String glossPackage(String pkg) {
        // Null gives null. An empty name reaches gloss as an empty string, which also returns
        // null.
        if (pkg == null) return null;
        // Example: com.example.tv.standby.chongqi has five parts, so start is 2 and tv standby
        // chongqi is passed on, giving 电视 待机 重启. Names with three or fewer parts are used whole.
        String[] parts = pkg.split("\\.");
        StringBuilder sb = new StringBuilder();
        int start = Math.max(0, parts.length - 3);
        for (int i = start; i < parts.length; i++) {
            // Segments are rejoined with spaces, which split in gloss treats as separators, so
            // this step only narrows the input. Empty segments from doubled dots just add extra
            // separators.
            if (i > start) sb.append(' ');
            sb.append(parts[i]);
        }
        return gloss(sb.toString());
    }
}
