/*
 * Turns one camera's XML file-list replies into album files and passes them to the album service.
 * mergeResults parses each page with parse, tagging every file with the index of its page, and
 * sorts the merged list. mergeInto then optionally moves parking files out and announces the list
 * for one type. parse reads each file element through text, which yields an empty string for a
 * missing tag, so a bad size or time becomes 0 instead of dropping the entry.
 */
package app.kit.client.core.camera.device.cam.mstar.list;

import app.detect.CommandUtil;
import app.util.FileUtils;
import lib.base.util.Logger;
import lib.net.api.ApiResult;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the pages of an MStar camera's file listing ("dir" replies: &lt;file&gt; entries with
 * name, size and time "yyyy-MM-dd HH:mm:ss") and hands the lists to the remote album. List types
 * are the album's: 0 loop videos, 1 photos, 2 event (locked) videos, 3 parking videos. The front,
 * rear and mid camera pages of one step are merged into one list.
 */
public class FileListMerger {
    public static final String TAG = "FileListMerger";

    /** The files of one step's front, rear and mid pages (null or failed results are skipped). */
    public static List<RemoteFile> mergeResults(Device dev, ApiResult[] results, int type) {
        List<RemoteFile> files = new ArrayList<>();
        // The index in results is the page's camera (0 front, 1 rear, 2 mid); on multi-camera
        // devices it becomes postion 1 to 3.
        for (int cam = 0; cam < results.length; cam++) {
            ApiResult result = results[cam];
            // A failed page is left out instead of failing the whole step, so the merged list may
            // hold only some of the cameras.
            if (result == null || !result.isSuccess() || result.body == null) {
                continue;
            }
            files.addAll(parse(dev, result.body, type, cam));
        }
        // Sorting uses RemoteFile's natural ordering to mix the separate pages into one order.
        Collections.sort(files);
        return files;
    }

    /**
     * Hands a whole list to the album. For loop videos, parking recordings found among them move
     * to parkList first, to be handed over with the parking list.
     */
    public static void mergeInto(List<RemoteFile> parkList, List<RemoteFile> list, int type, Device dev) {
        // A null parkList skips the move, as for lists other than loop videos.
        if (parkList != null) {
            Iterator<RemoteFile> it = list.iterator();
            while (it.hasNext()) {
                RemoteFile file = it.next();
                if (CommandUtil.isParkFile(file.name)) {
                    // Moved files get makeType 8, the same value parse gives parking videos. The
                    // iterator's remove is what drops them from list while the loop is running.
                    file.makeType = 8;
                    parkList.add(file);
                    it.remove();
                }
            }
        }
        // When the album service is missing, the list is parsed but never announced.
        AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
        if (albumService != null) {
            albumService.remoteResService.remoteFileListChanged(list, type);
        }
    }

    private static List<RemoteFile> parse(Device dev, String body, int type, int cam) {
        List<RemoteFile> files = new ArrayList<>();
        // Anything before the first '<' is cut off so that the XML parser sees the document start.
        // A body with no '<' gives an empty list.
        int start = body.indexOf('<');
        if (start < 0) {
            return files;
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(body.substring(start))));
            NodeList entries = doc.getElementsByTagName("file");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            for (int i = 0; i < entries.getLength(); i++) {
                Element entry = (Element) entries.item(i);
                String path = text(entry, "name");
                // An entry without a name has no path to build URLs from, so it is skipped.
                if (path.isEmpty()) {
                    continue;
                }
                // Only list type 1 yields images; every other type, unknown ones included, yields
                // videos.
                RemoteFile file = type == 1 ? new RemoteImage() : new RemoteVideo();
                // A path "SD/a.mp4" becomes "/SD/a.mp4", and its thumbnail path becomes
                // "/thumb/SD/a.mp4".
                file.remoteUrl = path.startsWith("/") ? path : "/" + path;
                file.name = FileUtils.getFileName(path);
                file.thumbnailRemotePath = "/thumb" + file.remoteUrl;
                try {
                    // A missing size tag gives "", which fails to parse and leaves 0; a bad time
                    // below does the same.
                    file.fileSize = Long.parseLong(text(entry, "size"));
                } catch (NumberFormatException e) {
                    file.fileSize = 0;
                }
                try {
                    // The time is read in the phone's default time zone, since the format sets no
                    // other.
                    file.createTime = format.parse(text(entry, "time")).getTime();
                } catch (ParseException e) {
                    file.createTime = 0;
                }
                // Maps list type to makeType: photos (1) give 3, event videos (2) give 1, parking
                // videos (3) give 8, and loop videos (0) or any other type give 0.
                file.makeType = type == 1 ? 3 : type == 2 ? 1 : type == 3 ? 8 : 0;
                if (dev.isMultiCam()) {
                    // Only multi-camera devices get a position; others keep the default.
                    file.postion = cam + 1;
                }
                if (file instanceof RemoteVideo) {
                    RemoteVideo video = (RemoteVideo) file;
                    // startTime is in seconds. The listing has no duration, so endTime equals
                    // startTime.
                    video.startTime = file.createTime / 1000;
                    video.endTime = video.startTime;
                }
                files.add(file);
            }
        } catch (Exception e) {
            // Malformed XML stops the page at that point but keeps the entries already added.
            Logger.warn(TAG, "bad file list: " + e.getMessage());
        }
        return files;
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        // Uses the first descendant with that tag, trimmed. A missing tag gives an empty string,
        // never null.
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }
}
