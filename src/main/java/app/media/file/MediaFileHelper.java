/*
 * Converts between media file names and media objects, and sorts local paths into images and
 * videos by their extension or by an img_/video_ prefix. A name has the form img_ or video_, then
 * a 'yyyy-MMdd-HHmmss' time, then flag letters, then a five-digit serial. The build methods write
 * such a name from a VImage or VVideo's create time, make type, status and (for video) duration
 * and code rate, and can rename the file and its thumbnail on disk. The apply methods take the
 * serial off with stripSerial, match the same layout and write the fields back. When a name does
 * not fit, they fall back to parseCreateTime and then to the file's timestamp. All methods are
 * static and share no state.
 */
package app.media.file;

import app.util.FileUtils;
import app.util.StringUtils;
import app.bootstrap.utils.MediaDurationUtils;

import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaFileHelper {

    /**
     * 根据媒体文件本地地址生成或读取媒体文件
     * <p>目前支持如下格式:</p>
     * <p><b>图片</b><p>
     * <ul>
     *     <li>.png</li>
     *     <li>.jpg</li>
     *     <li>.jpeg</li>
     * </ul>
     * <p><b>视频</b></p>
     * <ul>
     *     <li>.mp4</li>
     *     <li>.mov</li>
     *     <li>.avi</li>
     *     <li>.ts</li>
     * </ul>
     * @param localPath 本地地址
     * @return VBaseFile
     */
    public static VBaseFile createMediaFile(String localPath) {
        // Stays null for an empty path or for a name that fits neither the image nor the video
        // rule.
        VBaseFile baseFile = null;
        if(!StringUtils.isEmpty(localPath)) {
            String fileName = FileUtils.getFileName(localPath).toLowerCase();
            // Takes the text after the last '.'; with no '.', lastIndexOf gives -1, so the suffix
            // is the whole name.
            String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
            // The image test runs first, so a name such as 'IMG_a.mp4' (lowercased to 'img_a.mp4')
            // becomes a VImage even though its suffix is a video one.
            if(suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("jpeg") || suffix.equalsIgnoreCase("png")
                    || fileName.startsWith("img_")) {
                // 图片
                baseFile = new VImage(new File(localPath));
            } else if(suffix.equalsIgnoreCase("mp4") || suffix.equalsIgnoreCase("mov") || suffix.equalsIgnoreCase("avi")
                    || suffix.equalsIgnoreCase("ts") || fileName.startsWith("video_")) {
                // 视频
                baseFile = new VVideo(new File(localPath));
            }
        }
        return baseFile;
    }

    /**
     * 获取媒体文件本地地址生成或读取文件类型
     * <p>目前支持如下格式:</p>
     * <p><b>图片</b><p>
     * <ul>
     *     <li>.png</li>
     *     <li>.jpg</li>
     *     <li>.jpeg</li>
     * </ul>
     * <p><b>视频</b></p>
     * <ul>
     *     <li>.mp4</li>
     *     <li>.mov</li>
     *     <li>.avi</li>
     *     <li>.ts</li>
     * </ul>
     * @param localPath 本地地址
     * @return 图片返回1,
     *          视频返回2,
     *          其它类型返回-1
     */
    public static int getMediaType(String localPath) {
        // Applies the same tests, in the same order, as createMediaFile, so 1 here matches a
        // VImage there and 2 matches a VVideo.
        int type = -1;
        if(!StringUtils.isEmpty(localPath)) {
            String fileName = FileUtils.getFileName(localPath).toLowerCase();
            String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
            if(suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("jpeg") || suffix.equalsIgnoreCase("png")
                    || fileName.startsWith("img_")) {
                // 图片
                type = 1;
            } else if(suffix.equalsIgnoreCase("mp4") || suffix.equalsIgnoreCase("mov")
                    || suffix.equalsIgnoreCase("avi") ||suffix.equalsIgnoreCase("ts")
                    || fileName.startsWith("video_")) {
                // 视频
                type = 2;
            }
        }
        return type;
    }

    /**
     * 去掉序列号
     * @param fileName 文件名
     * @return 去掉序列号的文件名
     */
    public static String stripSerial(String fileName) {
        // Names of five characters or fewer are returned unchanged.
        if(StringUtils.isEmpty(fileName) || fileName.length() <= 5) {
            return fileName;
        }
        // Cuts out the text from the last '_' up to, but not including, the last '.'. For example,
        // 'img_2015-0708-142030_b_u_28756.jpg' becomes 'img_2015-0708-142030_b_u.jpg'. A '_' at
        // index 0 or a missing '.' leaves the name as it is.
        int firstIndex = fileName.lastIndexOf("_");
        int lastIndex = fileName.lastIndexOf(".");
        if(firstIndex > 0 && lastIndex > 0){
            fileName = fileName.substring(0, firstIndex) + fileName.substring(lastIndex);
        }
        return fileName;
    }

    /**
     * 解析IMG_YYYYMMDD_TTTTTT_BUPRTO_UOD_序列号.jpg文件名并赋值生成日期
     * <p>例如: img_2015-0708-142030_B_U_28756.jpg</p>
     * @param baseFile MediaFile
     * @return 是否是符合IMG_YYYYMMDD_TTTTTT_BUPRTO_UOD_序列号.jpg文件格式
     */
    public static boolean applyImageNameInfo(VBaseFile baseFile) {
        // Group 2 is 16 characters drawn from digits, '-' and '|', group 3 is the make type letter
        // and group 4 is the status letter. For 'img_2015-0708-142030_b_u.jpg' the groups are
        // '2015-0708-142030', 'b' and 'u', and the trailing '.*' absorbs '.jpg'.
        Pattern p = Pattern.compile("(img)_([0-9|-]{16})_(u|b|p|r|s|e|o)_(u|o|d).*");
        Matcher m = p.matcher(stripSerial(baseFile.getName().toLowerCase()));
        if(m.matches()) {
            // 解析时间
            baseFile.setCreateTime(parseCreateTime(m.group(2)));
            //解析视频原文件类型
            String type = m.group(3).toUpperCase();
            // Reverses buildImageName: U→1, B→2, P→3, S→4, R→5, E→7. O, the only other letter the
            // pattern allows, gives 6.
            if(type.equals("U")){
                baseFile.setMakeType(1);
            }else if(type.equals("B")){
                baseFile.setMakeType(2);
            }else if(type.equals("P")){
                baseFile.setMakeType(3);
            }else if(type.equals("R")){
                baseFile.setMakeType(5);
            }else if(type.equals("S")){
                baseFile.setMakeType(4);
            }else if(type.equals("E")){
                baseFile.setMakeType(7);
            }else{
                baseFile.setMakeType(6);
            }
            //解析视频状态
            String status = m.group(4).toUpperCase();
            // Group 4 can only be u, o or d, so status is always set: U→1, O→2, D→8.
            if(status.equals("U")){
                baseFile.status = 1;
            }else if(status.equals("O")){
                baseFile.status = 2;
            }else if(status.equals("D")) {
                baseFile.status = 8;
            }
            return true;
        } else {
            // For a name that does not fit, the time is read from the whole name. If that gives 0,
            // the file's last-modified time is used, or the current time when the file does not
            // exist.
            baseFile.setCreateTime(parseCreateTime(baseFile.getName()));
            if(baseFile.getCreateTime() == 0) {
                File file = new File(baseFile.getLocalUrl());
                baseFile.setCreateTime(file.exists() ? file.lastModified() : System.currentTimeMillis());
            }
        }
        return false;
    }

    /**
     * 解析文件名中的日期
     * <p>注意: 为保证明确性,文件名中的日期只支持一种格式: yyyyMMddHHmmss</p>
     * <p>目前允许的格式如下:</p>
     * <p>
     * 格式一: xxx_yyyyMMddHHmmss_xxx.xxx<br/>
     * 其中: xxx由其他字符及数字组成也可以是空字符,中间用后缀名前的"_"隔开,如果有两个,取第一个<br/>
     * 例如: img_20170601031020_U_O_19007.jpg<br/>
     * </p>
     *
     * <p>
     * 格式二: xxx_yyyy-MMddHHmmss_xxx.xxx<br/>
     * 其中: xxx由其他字符及数字组成也可以是空字符,中间用后缀名前的"_"隔开,如果有两个,取第一个<br/>
     * 例如: img_2017-0601031020_U_O_19007.jpg<br/>
     * </p>
     *
     * <p>
     * 格式三: xxx_yyyy-MM-dd_HHmmss_xxx.xxx<br/>
     * 其中: xxx由其他字符及数字组成也可以是空字符,中间用后缀名前的"_"隔开,如果有两个,取第一个<br/>
     * 例如: img_2017-06-01_031020_U_O_19007.jpg<br/>
     * </p>
     *
     * <p>
     * 格式四: xxx-yyyy-MMddHHmmss-xxx.xxx<br/>
     * 其中: xxx由其他字符及数字组成也可以是空字符,中间用后缀名前的"-"隔开,如果有两个,取第一个<br/>
     * 例如: img-2017-0601031020-U-O-19000.jpg<br/>
     * </p>
     *
     * <p><b>除了以上四种,其它的字符不限,只要满足出现 xx0yymmddhhmmss的样式</b></p>
     * @param createTime 文件名
     * @return 文件创建时间
     */
    public static long parseCreateTime(String createTime) {
        // Tries three strategies in turn and returns the first time parsed. Every exception, from
        // any step, ends in the catch and gives 0. Parsing uses the default time zone.
        long date = 0;
        try {
            // 针对文件名为: xxx_yyyyMMddHHmmss_xxx.xxx的情况
            String fileName = FileUtils.getBaseName(createTime);
            String[] names = fileName.split("_");
            for(String name : names) {
                // Only the first 14-character '_' piece is tried. If it is not a valid date, the
                // parse throws and the method returns 0 without trying the later strategies.
                if(name.length() == 14) {
                    date = new SimpleDateFormat("yyyyMMddHHmmss").parse(name).getTime();
                    return date;
                }
            }
            // 针对文件名为: xxx_yyyy-MMddHHmmss_xxx.xxx的情况
            names = fileName.split("-");
            for(String name : names) {
                if(name.length() == 14) {
                    date = new SimpleDateFormat("yyyyMMddHHmmss").parse(name).getTime();
                    return date;
                }
            }
            // 其它情况,只要截取包含: xx0yymmddhhmmss即可
            fileName = fileName.trim().replace("-", "").replace("_", "");
            for(int i = 0; i < fileName.length(); i++) {
                // Only positions 0, 3 and 7 of the window are checked to be digits. If fewer than
                // 14 characters remain from the chosen index, substring throws and 0 is returned.
                if(i + 7 < fileName.length()
                        && Character.isDigit(fileName.charAt(i)) && Character.isDigit(fileName.charAt(i + 3))
                        && Character.isDigit(fileName.charAt(i + 7))) {
                    fileName = fileName.substring(i, i + 14);
                    break;
                }
            }
            // If no window was found, the whole string is parsed. DateFormat.parse reads from the
            // start and does not need to use all of the text, so trailing characters after a valid
            // time are ignored.
            date = new SimpleDateFormat("yyyyMMddHHmmss").parse(fileName).getTime();
            return date;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 解析VIDEO_YYYYMMDD_TTTTTT_DURATION_BUPRTO_UOD_BSN_序列号.mp4文件名并赋值生成日期
     * <p>例如: video_2015-0707-141913_30_B_U_B_11111.mp4</p>
     * @param baseFile VideoFile
     * @return 是否是符合VIDEO_YYYYMMDD_TTTTTT_DURATION_BUPRTO_UOD_BSN_序列号.mp4格式
     */
    public static boolean applyVideoNameInfo(VVideo baseFile) {
        // Adds the duration digits as group 3 and the code rate letter as group 6. For
        // 'video_2015-0707-141913_30_b_u_b.mp4' the groups are '2015-0707-141913', '30', 'b', 'u'
        // and 'b'.
        Pattern p = Pattern.compile("(video)_([0-9|-]{16})_([0-9]+)_(u|b|p|r|s|e|o)_(u|o|d)_(b|s|n).*");
        Matcher m = p.matcher(stripSerial(baseFile.getName().toLowerCase()));
        if(m.matches()) {
            // 解析时间
            baseFile.setCreateTime(parseCreateTime(m.group(2)));
            //解析视频持续时间
            long duration = MediaDurationUtils.getDuration(baseFile.getLocalUrl()) / 1000;
            // The duration measured from the file, divided by 1000, is preferred. The number
            // written in the name is used only when that result is 0 or less.
            if(duration > 0) {
                baseFile.setDuration(duration);
            } else {
                // A run of digits beyond int range makes Integer.valueOf throw out of this method.
                baseFile.setDuration(Integer.valueOf(m.group(3)));
            }
            //解析视频原文件类型
            String type = m.group(4).toUpperCase();
            // Uses the same letter-to-number mapping as applyImageNameInfo.
            if(type.equals("U")){
                baseFile.setMakeType(1);
            }else if(type.equals("B")){
                baseFile.setMakeType(2);
            }else if(type.equals("P")){
                baseFile.setMakeType(3);
            }else if(type.equals("R")){
                baseFile.setMakeType(5);
            }else if(type.equals("S")){
                baseFile.setMakeType(4);
            }else if(type.equals("E")){
                baseFile.setMakeType(7);
            }else{
                baseFile.setMakeType(6);
            }
            //解析视频状态
            String status = m.group(5).toUpperCase();
            // Group 5 is always u, o or d, so setStatus always runs.
            if(status.equals("U")){
                baseFile.setStatus(1);
            }else if(status.equals("O")){
                baseFile.setStatus(2);
            }else if(status.equals("D")) {
                baseFile.setStatus(8);
            }
            //解析视频码率
            String rate = m.group(6).toUpperCase();
            // Reverses buildVideoName: B→1, S→2, N→3.
            if(rate.equals("S")){
                baseFile.setCodeRate(2);
            }else if(rate.equals("N")){
                baseFile.setCodeRate(3);
            }else if(rate.equals("B")){
                baseFile.setCodeRate(1);
            }
            return true;
        } else {
            // In this branch start and end times are also set; the matching branch leaves them
            // untouched.
            baseFile.setCreateTime(parseCreateTime(baseFile.getName()));
            if(baseFile.getCreateTime() == 0) {
                File file = new File(baseFile.getLocalUrl());
                baseFile.setCreateTime(file.exists() ? file.lastModified() : System.currentTimeMillis());
            }
            // The start time is the create time divided by 1000. The end time is set only when a
            // positive duration is measured, as start plus duration.
            baseFile.setStartTime(baseFile.getCreateTime() / 1000);
            long duration = MediaDurationUtils.getDuration(baseFile.getLocalUrl()) / 1000;
            if(duration > 0) {
                baseFile.setDuration(duration);
                baseFile.setEndTime(baseFile.getStartTime() + duration);
            }
        }
        return false;
    }

    /**
     * 判断视频名称来判断是否属于高清视频
     * <p>标准:</p>
     * <p>文件名最后一个字段带H.MP4: video_20170601031020_10_U_O_H.MP4</p>
     *
     * @param path 视频文件绝对路径
     * @return true:高清视频 false:非高清视频
     */
    public static boolean isHdVideo(String path) {
        // Only the text after the last '_' is checked, in upper case. For example,
        // 'video_20170601031020_10_U_O_H.MP4' ends in 'H.MP4' and gives true. A path with no '_'
        // is checked as a whole.
        String name = path;
        if(StringUtils.isEmpty(name)) {
            return false;
        }
        String[] splitStrings = name.split("_");
        if(splitStrings != null && splitStrings.length > 0) {
            name = splitStrings[splitStrings.length - 1];
            if(!StringUtils.isEmpty(name) && name.toUpperCase().contains("H.MP4")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据给定类型,视频文件目录,创建时间及视频长度生成视频命名及保存路径
     * <p>注意: 这里不是随机生成一个视频保存路径!!!只是根据文件目录,并依照程序的命名标准生成合法的路径</p>
     * @param path 文件保存目录路径
     * @param duration 视频长度
     * @return 视频保存路径
     */
    public static String buildVideoPath(String path, long duration) {
        // The object only carries values into buildVideoName: make type 7 (letter E), the current
        // time, and path, which supplies the extension. For example, '/x/a.mp4' with duration 30
        // gives a name under '/x' beginning 'video_' and carrying '_30_E_' and '.mp4'. Nothing is
        // renamed on disk.
        VVideo video = new VVideo();
        video.setDuration(duration);
        video.setCreateTime(System.currentTimeMillis());
        video.setMakeType(7);
        video.setLocalUrl(path);
        path = FileUtils.getParentPath(path);
        return path + File.separator + buildVideoName(video, false);
    }

    /**
     * 根据给定类型,图片文件目录,创建时间生成图片命名及保存路径
     * <p>注意: 这里不是随机生成一个图片保存路径!!!只是根据文件目录,并依照程序的命名标准生成合法的路径</p>
     * @param path 文件保存目录路径
     * @return 图片保存路径
     */
    public static String buildImagePath(String path) {
        // Works like buildVideoPath without a duration: the parent of path is the directory and
        // path's extension is kept.
        VImage image = new VImage();
        image.setCreateTime(System.currentTimeMillis());
        image.setMakeType(7);
        image.setLocalUrl(path);
        path = FileUtils.getParentPath(path);
        return path + File.separator + buildImageName(image, false);
    }


    /**
     * 根据VBaseFile对象生成文件名
     * <p>例如: video_2017-0708-141913_30_B_U_B_11111.mp4</p>
     * @param baseFile 视频对象
     * @param needRenamed 是否需要重命名
     * @return 新文件名字
     */
    public static String buildVideoName(VVideo baseFile, boolean needRenamed) {
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("video_");
        // 'yyyy-MMdd-HHmmss' always yields 16 characters, the width that group 2 of the apply
        // patterns expects.
        nameBuilder.append(new SimpleDateFormat("yyyy-MMdd-HHmmss", Locale.getDefault())
                .format(baseFile.getCreateTime()));
        nameBuilder.append("_");
        nameBuilder.append(baseFile.getDuration());
        // Make type letters are the inverse of the apply mapping: 1 U, 2 B, 3 P, 4 S, 5 R, 7 E.
        // Any other value gives O, which parses back as 6.
        nameBuilder.append("_");
        //添加原视频标识
        if(baseFile.getMakeType() == 1){
            nameBuilder.append("U");
        }else if(baseFile.getMakeType() == 2){
            nameBuilder.append("B");
        }else if(baseFile.getMakeType() == 3){
            nameBuilder.append("P");
        }else if(baseFile.getMakeType() == 5){
            nameBuilder.append("R");
        }else if(baseFile.getMakeType() == 4){
            nameBuilder.append("S");
        }else if(baseFile.getMakeType() == 7){
            nameBuilder.append("E");
        }else{
            nameBuilder.append("O");
        }
        // Status 1 gives U, 8 gives D, and anything else gives O, which parses back as 2.
        nameBuilder.append("_");
        //添加锁定标识
        if(baseFile.getStatus() == 1) {
            nameBuilder.append("U");
        }else if(baseFile.getStatus() == 8) {
            nameBuilder.append("D");
        }else{
            nameBuilder.append("O");
        }
        // Code rate 2 gives S, 1 gives B, and anything else gives N, which parses back as 3.
        nameBuilder.append("_");
        //添加码率标识
        if(baseFile.getCodeRate() == 2) {
            nameBuilder.append("S");
        }else if(baseFile.getCodeRate() == 1) {
            nameBuilder.append("B");
        }else{
            nameBuilder.append("N");
        }
        // Math.random()*90000 lies in [0, 90000), so serial is always five digits, from 10000 to
        // 99999. stripSerial removes this part before parsing.
        int serial = (int)(Math.random()*90000d) + 10000;
        nameBuilder.append("_");
        nameBuilder.append(serial);
        nameBuilder.append(".");
        // The extension is copied from the current local path, so the file keeps its type.
        nameBuilder.append(FileUtils.getExtension(baseFile.getLocalUrl()));
        // The new name goes into the same directory as the current file, and renameMediaFile
        // updates the object's path and name.
        if(needRenamed) {
            String newPath = FileUtils.getParentPath(baseFile.getLocalUrl()) + File.separator + nameBuilder.toString();
            renameMediaFile(baseFile, newPath);
        }
        return nameBuilder.toString();
    }

    /**
     * 根据VBaseFile对象生成文件名
     * <p>例如: img_2015-0708-142030_B_U_28756.jpg</p>
     * @param baseFile 图片对象
     * @param needRenamed 是否需要重命名
     * @return 新文件名字
     */
    public static String buildImageName(VImage baseFile, boolean needRenamed) {
        // Builds the same layout as buildVideoName but leaves out the duration and code rate
        // fields.
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("img_");
        nameBuilder.append(new SimpleDateFormat("yyyy-MMdd-HHmmss", Locale.getDefault())
                .format(baseFile.getCreateTime()));
        nameBuilder.append("_");
        //添加原视频标识
        if(baseFile.getMakeType() == 1){
            nameBuilder.append("U");
        }else if(baseFile.getMakeType() == 2){
            nameBuilder.append("B");
        }else if(baseFile.getMakeType() == 3){
            nameBuilder.append("P");
        }else if(baseFile.getMakeType() == 5){
            nameBuilder.append("R");
        }else if(baseFile.getMakeType() == 4){
            nameBuilder.append("S");
        }else if(baseFile.getMakeType() == 7){
            nameBuilder.append("E");
        }else{
            nameBuilder.append("O");
        }
        nameBuilder.append("_");
        //添加锁定标识
        if(baseFile.getStatus() == 1) {
            nameBuilder.append("U");
        }else if(baseFile.getStatus() == 8) {
            nameBuilder.append("D");
        }else{
            nameBuilder.append("O");
        }
        // The serial is five digits in the range 10000 to 99999, as in buildVideoName.
        int serial = (int)(Math.random()*90000d) + 10000;
        nameBuilder.append("_");
        nameBuilder.append(serial);
        nameBuilder.append(".");
        nameBuilder.append(FileUtils.getExtension(baseFile.getLocalUrl()));
        if(needRenamed) {
            String newPath = FileUtils.getParentPath(baseFile.getLocalUrl()) + File.separator + nameBuilder.toString();
            renameMediaFile(baseFile, newPath);
        }
        return nameBuilder.toString();
    }

    /**
     * 重命名媒体文件
     * @param baseFile 视频对象
     * @param newPath 新文件路径
     */
    public static void renameMediaFile(VBaseFile baseFile, String newPath) {
        // The object's path and name change only when the old file exists.
        File oldFile = new File(baseFile.getLocalUrl());
        if(oldFile.exists()) {
            oldFile.renameTo(new File(newPath));
            baseFile.setLocalUrl(newPath);
            baseFile.setName(FileUtils.getNameFromPath(newPath));
        }

        // Handled separately from the media file, so the thumbnail is renamed whenever its old
        // file exists, even if the media file was absent. Its new path is derived from newPath.
        File oldThumb = new File(baseFile.getThumbnailPath());
        if(oldThumb.exists()) {
            String thumbPath = VBaseFile.getThumbnailPath(newPath);
            oldThumb.renameTo(new File(thumbPath));
            baseFile.setThumbnailPath(thumbPath);
        }
    }

    // 获取图片的路径
    public static String buildThumbnailPath(String videoPath, boolean isEvent) {
        // Example: with isEvent true, the file name of videoPath followed by '_ok' is appended to
        // StorageMgr.APP_IMG_THUMB_PATH; otherwise '_unknow' is appended.
        return StorageMgr.APP_IMG_THUMB_PATH + FileUtils.getFileName(videoPath) + (isEvent ? "_ok" : "_unknow");
    }
}
