package generalplus.com.GPCamLib;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the GeneralPlus GPCamLib SDK: reads the camera's menu file (Menu.xml) into
 * categories, settings and values. The file nests Categories/Category (Name, Settings/Setting),
 * each Setting having Name, ID, Type, Default and Values/Value (Name, ID).
 */
public class GPXMLParse {
    /** Setting id of the firmware version entry. */
    public static final int Version_Setting_ID = 0x209;
    /** Index of the version text among that setting's values. */
    public static final int Version_Value_Index = 0;

    public static class GPXMLValue {
        public String strXMLValueName;
        public String strXMLValueID;
    }

    public static class GPXMLSetting {
        public String strXMLSettingName;
        public String strXMLSettingID;
        public String strXMLSettingType;
        public String strXMLSettingDefaultValue;
        public ArrayList<GPXMLValue> aryListGPXMLValues = new ArrayList<>();
    }

    public static class GPXMLCategory {
        public String strXMLCategoryName;
        public ArrayList<GPXMLSetting> aryListGPXMLSettings = new ArrayList<>();
    }

    private final ArrayList<GPXMLCategory> categories = new ArrayList<>();

    /** Clears and returns the list the next parse fills. */
    public ArrayList<GPXMLCategory> GetCategories() {
        categories.clear();
        return categories;
    }

    /** Parses the menu file; a missing or broken file gives the categories read so far. */
    public ArrayList<GPXMLCategory> GetGPXMLInfo(String filePath) {
        categories.clear();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(filePath));
            NodeList categoryNodes = doc.getElementsByTagName("Category");
            for (int c = 0; c < categoryNodes.getLength(); c++) {
                Element categoryElement = (Element) categoryNodes.item(c);
                GPXMLCategory category = new GPXMLCategory();
                category.strXMLCategoryName = childText(categoryElement, "Name");
                NodeList settingNodes = categoryElement.getElementsByTagName("Setting");
                for (int s = 0; s < settingNodes.getLength(); s++) {
                    Element settingElement = (Element) settingNodes.item(s);
                    GPXMLSetting setting = new GPXMLSetting();
                    setting.strXMLSettingName = childText(settingElement, "Name");
                    setting.strXMLSettingID = childText(settingElement, "ID");
                    setting.strXMLSettingType = childText(settingElement, "Type");
                    setting.strXMLSettingDefaultValue = childText(settingElement, "Default");
                    NodeList valueNodes = settingElement.getElementsByTagName("Value");
                    for (int v = 0; v < valueNodes.getLength(); v++) {
                        Element valueElement = (Element) valueNodes.item(v);
                        GPXMLValue value = new GPXMLValue();
                        value.strXMLValueName = childText(valueElement, "Name");
                        value.strXMLValueID = childText(valueElement, "ID");
                        setting.aryListGPXMLValues.add(value);
                    }
                    category.aryListGPXMLSettings.add(setting);
                }
                categories.add(category);
            }
        } catch (Exception e) {
            // A missing or malformed file leaves what was read.
        }
        return categories;
    }

    /** Text of the first direct child element with this tag, "" when there is none. */
    private static String childText(Element parent, String tag) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName())) {
                return n.getTextContent().trim();
            }
        }
        return "";
    }
}
