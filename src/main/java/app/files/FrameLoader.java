/*
 * Builds frame models for the 3D and PIP collage frames from two sources: numbered frames bundled
 * in the app assets, and frames whose xml, png and thumbnail files sit in a per-index folder on
 * the device. Asset frames are read through the asset manager and device frames through plain file
 * streams, and both go through the same SVG parser. Device folders are first scanned for distinct
 * xml base names. Each name is then turned back into three file paths, so a device frame counts
 * only when all three files exist and its xml parses.
 */
package app.files;

import android.content.Context;

import app.collage.helpers.svg.parser.SvgParser;
import app.pip.storage.PathConstants;

import com.soltara.photocollage.bean.FrameModel;
import com.lib.collageview.helpers.svg.SVGItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class FrameLoader {

    /**
     * Builds the model for frame 0 of the given index from the assets; for index 5 on the PIP side
     * it reads "pip/path/5/0.xml". A read or parse failure is only printed, so the model is still
     * returned, with a null svg item.
     */
    public static FrameModel createFrameModel(Context context, int index, boolean isPipFrame) {
        String baseDir = "3d";
        if (isPipFrame) {
            baseDir = "pip";
        }
        String xmlPath = baseDir + "/path/" + index + "/0.xml";
        String pngPath = baseDir + "/picture/" + index + "/0.png";
        String thumbPath = baseDir + "/thumb/" + index + "/thumb_0.png";
        SVGItem svgItem = null;
        try {
            svgItem = loadSvgFromAssets(context, xmlPath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return new FrameModel(xmlPath, pngPath, thumbPath, index, svgItem, null, true, true);
    }

    public static List<FrameModel> loadFrames(Context context, int index, boolean isPip) {
        // The context is only checked here; an empty list is returned when it is null.
        if (context == null) {
            return new ArrayList<>();
        }
        List<FrameModel> frameModels = new ArrayList<>();
        // Any index other than 2, 3 or 4 falls back to the first folder, because the switch leaves
        // this default in place.
        String folderPath = isPip ? PathConstants.PIP1_DIR : PathConstants.THREE_D1_DIR;
        switch (index) {
            case 1:
                folderPath = isPip ? PathConstants.PIP1_DIR : PathConstants.THREE_D1_DIR;
                break;
            case 2:
                folderPath = isPip ? PathConstants.PIP2_DIR : PathConstants.THREE_D2_DIR;
                break;
            case 3:
                folderPath = isPip ? PathConstants.PIP3_DIR : PathConstants.THREE_D3_DIR;
                break;
            case 4:
                folderPath = isPip ? PathConstants.PIP4_DIR : PathConstants.THREE_D4_DIR;
                break;
        }
        File dir = new File(folderPath);
        if (dir.exists()) {
            // The map acts as a set: each key maps to itself, so files that share a base name give
            // one frame.
            HashMap<String, String> xmlName = new HashMap<>();

            //scan name xml of frame
            scanXmlNames(xmlName, dir);

            //load frame model
            Set<String> keys = xmlName.keySet();
            // Iteration follows HashMap order, so the returned list is not sorted by name.
            for (String key : keys) {
                String xmlPath = UrlPaths.getFrameXmlPath(index, key, isPip);
                String pngPath = UrlPaths.getFramePngPath(index, key, isPip);
                String thumbPath = UrlPaths.getThumbPath(index, key, isPip);

                File xmlFile = new File(xmlPath);
                File pngFile = new File(pngPath);
                File thumbFile = new File(thumbPath);

                // A frame whose xml, png or thumbnail is missing is skipped, as is one whose xml
                // fails to parse.
                if (xmlFile.exists() && pngFile.exists() && thumbFile.exists()) {
                    //parse xml
                    SVGItem svgItem = null;
                    try {
                        svgItem = parseSvgFile(xmlPath);
                    } catch (IOException | XmlPullParserException e) {
                        e.printStackTrace();
                    }
                    if (svgItem != null) {
                        // The last flag is false for frames found on the device and true for the
                        // asset frames built from the assets.
                        FrameModel frameModel = new FrameModel(xmlPath, pngPath, thumbPath, index, svgItem, null, true, false);
                        frameModels.add(frameModel);
                    }
                }
            }
        }
        return frameModels;
    }

    public static List<FrameModel> loadAllFrames(Context context, int index, boolean isPipFrame) {
        if (context == null) {
            return new ArrayList<>();
        }
        List<FrameModel> frameModels = new ArrayList<>();
        String baseDir = "3d";
        if (isPipFrame) {
            baseDir = "pip";
        }
        String indexStr = "" + index;
        //add the 2 default frames from the assets
        for (int i = 0; i < 2; i++) {
            String xmlName = i + ".xml";
            String pngName = i + ".png";
            String thumbName = "thumb_" + i + ".png";
            String xmlPath = baseDir + "/path/" + indexStr + "/" + xmlName;
            String pngPath = baseDir + "/picture/" + indexStr + "/" + pngName;
            String thumbPath = baseDir + "/thumb/" + indexStr + "/" + thumbName;
            SVGItem svgItem = null;
            try {
                svgItem = loadSvgFromAssets(context, xmlPath);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            // Unlike createFrameModel, an asset frame that fails to load is left out instead of
            // being returned with a null svg item.
            if (svgItem != null) {
                FrameModel model = new FrameModel(xmlPath, pngPath, thumbPath, index, svgItem, null, true, true);
                frameModels.add(model);
            }
        }

        //add the frames stored on the device
        String folderPath = isPipFrame ? PathConstants.PIP1_DIR : PathConstants.THREE_D1_DIR;
        // From here the device frames are added exactly as in loadFrames, after the asset ones.
        switch (index) {
            case 1:
                folderPath = isPipFrame ? PathConstants.PIP1_DIR : PathConstants.THREE_D1_DIR;
                break;
            case 2:
                folderPath = isPipFrame ? PathConstants.PIP2_DIR : PathConstants.THREE_D2_DIR;
                break;
            case 3:
                folderPath = isPipFrame ? PathConstants.PIP3_DIR : PathConstants.THREE_D3_DIR;
                break;
            case 4:
                folderPath = isPipFrame ? PathConstants.PIP4_DIR : PathConstants.THREE_D4_DIR;
                break;
        }
        File dir = new File(folderPath);
        if (dir.exists()) {
            HashMap<String, String> xmlName = new HashMap<>();

            //scan name xml of frame
            scanXmlNames(xmlName, dir);

            //load frame model
            Set<String> keys = xmlName.keySet();
            for (String key : keys) {
                String xmlPath = UrlPaths.getFrameXmlPath(index, key, isPipFrame);
                String pngPath = UrlPaths.getFramePngPath(index, key, isPipFrame);
                String thumbPath = UrlPaths.getThumbPath(index, key, isPipFrame);

                File xmlFile = new File(xmlPath);
                File pngFile = new File(pngPath);
                File thumbFile = new File(thumbPath);

                if (xmlFile.exists() && pngFile.exists() && thumbFile.exists()) {
                    //parse xml
                    SVGItem svgItem = null;
                    try {
                        svgItem = parseSvgFile(xmlPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                    if (svgItem != null) {
                        FrameModel frameModel = new FrameModel(xmlPath, pngPath, thumbPath, index, svgItem, null, true, false);
                        frameModels.add(frameModel);
                    }
                }
            }
        }
        return frameModels;
    }

    // Collects the distinct names (without extension) of the xml files in the folder.
    public static void scanXmlNames(HashMap<String, String> map, File dir) {
        // listFiles returns null when the folder cannot be listed, which leaves the map unchanged.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f != null && f.exists()) {
                    String fileName = f.getName();
                    // The test is a substring match, so "a.xml.bak" also counts and yields the key
                    // "a.xml".
                    if (fileName.contains(".xml")) {
                        String key = stripExtension(fileName);
                        // A name already present is kept, so a second file with the same base name
                        // adds nothing.
                        if (map.get(key) == null) {
                            map.put(key, key);
                        }
                    }
                }
            }
        }
    }

    /**
     * Cuts at the last dot, so "frame_2.xml" becomes "frame_2". A name with no dot gives index -1;
     * substring then throws, the exception is printed, and the name comes back unchanged.
     */
    public static String stripExtension(String s) {
        int pos = s.lastIndexOf(".");
        String result = s;
        try {
            result = s.substring(0, pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Opens an asset by its relative path and parses it. An open or parse error is thrown to the
     * caller, and the callers in this class print it.
     */
    public static SVGItem loadSvgFromAssets(Context context, String pathSvg) throws IOException, XmlPullParserException {
        InputStream inputStream = context.getAssets().open(pathSvg);
        SVGItem svgItem = SvgParser.parse(inputStream);
        inputStream.close();
        return svgItem;
    }

    public static SVGItem parseSvgFile(String pathSvg) throws IOException, XmlPullParserException {
        // try-with-resources closes the file stream whether parsing returns or throws.
        try (InputStream inputStream = new FileInputStream(pathSvg)) {
            return SvgParser.parse(inputStream);
        }
    }
}
