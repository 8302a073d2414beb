/*
 * Lists the app variants, each built from its app_type string. The constructor fills only value
 * and storageRootDir, so every other field starts at its Java default (0 for the ints) or at its
 * initializer: two languages, and a one-slot matchPatterns array whose entry stays null until set.
 * As each constant exists once, start-up code fills these fields on the chosen constant and later
 * readers see those values.
 */
package com.dalterex.app.core;

/**
 * The app variant (brand build) picked by AppBootstrap.selectAppMode from app_type in
 * custom_build.properties. The public fields are per-constant state that the start-up code and the
 * camera layer read and change at run time, so a change lasts for the whole process.
 */
public enum AppMode {
    /**
     * For this constant, Viidure_daping and mufuvideo, value differs from the constant name, so
     * the version-table key and the storage folder name start out different; for every other
     * constant they match.
     */
    Viidure("6zhentan"),
    Viidure_daping("6zhentan_daping"),
    lufengzhe("lufengzhe"),
    yilu("yilu"),
    yilu_daping("yilu_daping"),
    lenovo("lenovo"),
    hpmizhi("hpmizhi"),
    xiaoshuai("xiaoshuai"),
    xiaoshuai_daping("xiaoshuai_daping"),
    carpotato("carpotato"),
    mufuvideo("mufu"),
    xbhk("xbhk"),
    feichang("feichang"),
    pasens("pasens"),
    onreal("onreal"),
    zjty("zjty"),
    papago("papago"),
    fenghang("fenghang"),
    honourrobot("honourrobot"),
    lingjing("lingjing"),
    onlookcam("onlookcam"),
    sargo("sargo"),
    mobiletech("mobiletech"),
    luzhitong("luzhitong"),
    looking("looking"),
    heaboli("heaboli"),
    rpgcam("rpgcam"),
    veecar("veecar"),
    peztio("peztio"),
    navycrest("navycrest"),
    pacam("pacam"),
    pioneer("pioneer"),
    aspiring("aspiring"),
    aoedi("aoedi"),
    wuling("wuling"),
    fitcamx("fitcamx"),
    kycam2("kycam2"),
    ruicam("ruicam"),
    motocam("motocam"),
    kroad("kroad"),
    alpine("alpine"),
    redtiger("redtiger"),
    wolfbox("wolfbox"),
    skycamm("skycamm"),
    feixiang("feixiang"),
    km99("km99"),
    gocam("gocam"),
    finalcamx("finalcamx"),
    kinta("kinta"),
    helloxd("helloxd"),
    kaedear("kaedear"),
    theta("theta"),
    joyhouse("joyhouse"),
    baoshida("baoshida");

    /**
     * App model id sent to the cloud and stored as Device.appModel: the app_type string of the build.
     */
    public String value;
    /** 1 turns on the debug camera config (DefaultCameraConfig). */
    public int mode;
    /** 1 for the modes that route and record differently (xbhk, zjty, sargo, kycam2). */
    public int modeType;
    public int modeFlag;
    /** 1 keeps NVT cameras from starting recording by themselves after connect. */
    public int type;
    public int publicMode;
    /** 0 is the default settings-screen layout. */
    public int uiStyle;
    /** Folder name of the app's files under the storage roots (BaseStorage). */
    public String storageRootDir;
    /** "lang_COUNTRY" entries; entry 0 is the fallback language. all_lan replaces them. */
    public String[] supportLanguages = {"en_US", "zh_CN"};
    /** Device match patterns; selectAppMode sets entry 0 to "*" for the modes that accept any device. */
    public String[] matchPatterns = new String[1];

    AppMode(String value) {
        this.value = value;
        // The folder comes from name(), not from value: mufuvideo gets value "mufu" but
        // storageRootDir "mufuvideo".
        this.storageRootDir = name();
    }

    /**
     * Key of this app's row in the version table (UpdateService).
     */
    public String getAppModel() {
        // Returns the public, non-final value field, so a run-time reassignment of value changes
        // this key as well.
        return value;
    }
}
