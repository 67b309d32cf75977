/*
 * Parses the picker's JSON configuration into grid size, input settings, icon URLs and stamp
 * categories. Keys that are missing keep the field defaults. Categories, Id, Url and Stamps are
 * read into StampCategory and Stamp objects in array order. The pager and page fragments read the
 * grid size and categories to work out how many pages there are and which stamps go on each page;
 * the image size is not in the JSON and must be set through setImageSize.
 */
package jp.cyriria.stamp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class StampPickerConfig {
    /**
     * Default grid is 4 columns by 2 rows, 8 stamps per page.
     */
    protected int columnCount = 4;
    protected int rowCount = 2;
    protected ArrayList<StampCategory> categories;

    /**
     * allowBlank is kept as a raw int from the JSON; 0 is the default.
     */
    protected int allowBlank = 0;
    protected int keyboardType = KeyboardType.Default;
    protected int returnKeyType = ReturnKeyType.Default;
    protected int maxCharacterCount = 1000;
    protected String stampIcon = null;
    protected String keyboardIcon = null;


    /**
     * Pixel bound for stamp buttons, applied as both min and max size; it stays 0 until
     * setImageSize is called.
     */
    protected int imageSize = 0;

    /**
     * Any parse error is printed and swallowed. Fields read so far keep their values and the rest
     * keep defaults. categories stays empty if the error comes first, or is only partly filled
     * otherwise.
     */
    public StampPickerConfig(String jsonConf) {
        categories = new ArrayList<StampCategory>();
        try {
            JSONObject conf = new JSONObject(jsonConf);
            // Each key is read only if present, so a config holding just Categories keeps the
            // defaults for the grid and input settings.
            if (conf.has("RowCount")) {
                rowCount = conf.getInt("RowCount");
            }
            if (conf.has("ColumnCount")) {
                columnCount = conf.getInt("ColumnCount");
            }
            if (conf.has("AllowBlank")) {
                allowBlank = conf.getInt("AllowBlank");
            }
            if (conf.has("KeyboardType")) {
                keyboardType = conf.getInt("KeyboardType");
            }
            if (conf.has("ReturnKeyType")) {
                returnKeyType = conf.getInt("ReturnKeyType");
            }
            if (conf.has("MaxCharacterCount")) {
                maxCharacterCount = conf.getInt("MaxCharacterCount");
            }
            if (conf.has("StampIcon")) {
                stampIcon = conf.getString("StampIcon");
                // An icon whose text is "null" in any letter case is stored as Java null, so a
                // JSON null and the literal word are both treated as no icon.
                if (stampIcon.equalsIgnoreCase("null")) {
                    stampIcon = null;
                }
            }
            if (conf.has("KeyboardIcon")) {
                keyboardIcon = conf.getString("KeyboardIcon");
                if (keyboardIcon.equalsIgnoreCase("null")) {
                    keyboardIcon = null;
                }
            }

            if (conf.has("Categories")) {
                JSONArray categories_j = conf.getJSONArray("Categories");
                for (int i = 0; i < categories_j.length(); ++i) {
                    JSONObject category_j = categories_j.getJSONObject(i);
                    // Inside Categories, Id, Url and Stamps are required: getString and
                    // getJSONArray throw when a key is missing, which ends parsing through the
                    // catch below.
                    String categoryId = category_j.getString("Id");
                    String categoryUrl = category_j.getString("Url");
                    JSONArray stamps_j = category_j.getJSONArray("Stamps");
                    ArrayList<Stamp> stamps = new ArrayList<Stamp>();
                    for (int j = 0; j < stamps_j.length(); ++j) {
                        JSONObject stamp_j = stamps_j.getJSONObject(j);
                        String stampId = stamp_j.getString("Id");
                        String stampUrl = stamp_j.getString("Url");
                        Stamp stamp = new Stamp(stampId, stampUrl);
                        stamps.add(stamp);
                    }
                    // A category is added only after all of its stamps parsed, so a failure
                    // partway leaves no half-filled category.
                    this.categories.add(new StampCategory(categoryId, categoryUrl, stamps));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public int getCategoryCount() {
        return this.categories.size();
    }

    public int getPageCount(final int categoryIndex) {
        StampCategory category = getCategory(categoryIndex);
        if (category == null) {
            return 0;
        }

        int stampCount = category.stamps.size();
        int countPerPage = this.columnCount * this.rowCount;
        // Integer pages via ceiling of a double division: 10 stamps at 8 per page give 1.25, so 2
        // pages; 0 stamps give 0.
        int pageCount = (int)Math.ceil((double)stampCount / countPerPage);

        return pageCount;
    }

    public ArrayList<StampCategory> getCategories() {
        return this.categories;
    }

    public StampCategory getCategory(final int categoryIndex) {
        // Returns null only for an empty list; on a non-empty list an index outside 0..size-1
        // makes ArrayList.get throw IndexOutOfBoundsException.
        return this.categories.isEmpty() ? null : this.categories.get(categoryIndex);
    }

    public int getAllowBlank() {
        return this.allowBlank;
    }

    public int getKeyboardType() {
        return this.keyboardType;
    }

    public int getReturnKeyType() {
        return this.returnKeyType;
    }

    public int getMaxCharacterCount() {
        return this.maxCharacterCount;
    }

    public String getStampIcon() {
        return this.stampIcon;
    }

    public String getKeyboardIcon() {
        return this.keyboardIcon;
    }

    /**
     * True when at least one category parsed, even if that category has no stamps.
     */
    public boolean hasStamps() {
        return !this.categories.isEmpty();
    }

    public void setImageSize(final int imgSize) {
        this.imageSize = imgSize;
    }

    public int getImageSize() {
        return this.imageSize;
    }
}
