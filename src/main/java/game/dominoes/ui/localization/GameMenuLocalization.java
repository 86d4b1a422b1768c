package game.dominoes.ui.localization;

import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Localization for the menu elements.
 */
public class GameMenuLocalization {
    /** resourceBundle for the translations on the buttons. */
    private ResourceBundle resourceBundle;
    /** The current Nifty screen. */
    private Screen screen;
    /** The split string for the translations to separate the options. */
    private static final String SPLIT_STRING = ",";
    
    /**
     * The option arrays stay null until translateStaticTexts has run, and the constructors never
     * call it. Until then getMaxIndex, checkMaxIndex, getStringValue(int, int), getLocale and
     * getLocaleIndex throw a NullPointerException.
     */
    private String[] shadowOpts;
    private String[] tileTypes;
    private String[] tableModels;
    private String[] tableMaterials;
    private String[] locales;
    private String[] languages;
    private String[] volumes;
    private String[] gameTypes;
    private String[] maxPoints;
    private String[] multiples;
    private String[] difficulty;
    private String[] yesNo;
    private String[] normalOpts;
    
    /**
     * Creates the GameMenuLocalization instance with the English locale.
     * 
     * @param screen
     *            The current Nifty screen.
     */
    public GameMenuLocalization(final Screen screen) {
        this(screen, Locale.ENGLISH);
    }

    /**
     * Creates the GameMenuLocalization instance with the given locale.
     * 
     * @param screen
     *            The current Nifty screen.
     * @param locale
     *            The selected locale to use.
     */
    public GameMenuLocalization(final Screen screen, final Locale locale) {
        // getBundle falls back to the default locale and then the base bundle. It throws
        // MissingResourceException if none exists.
        resourceBundle = ResourceBundle.getBundle(
                "game.dominoes.ui.localization.Bundle", locale);
        this.screen = screen;
    }

    /**
     * Creates the GameMenuLocalization instance with the given locale.
     * 
     * @param screen
     *            The current Nifty screen.
     * @param locale
     *            The new selected locale to use.
     */
    public GameMenuLocalization(final Screen screen, final String locale) {
        // The string is taken as a language code only, such as "de", with no country part.
        this(screen, new Locale(locale));
    }

    /**
     * Changes the locale for the translations.
     * 
     * @param newLocale
     *            The new locale to use.
     */
    public void changeLocale(final Locale newLocale) {
        // Unlike the constructors, changing the locale retranslates the screen and rebuilds every
        // option array found in the new bundle.
        resourceBundle = ResourceBundle.getBundle(
                "game.dominoes.ui.localization.Bundle", newLocale);
        translateStaticTexts();
    }

    /**
     * Gets the locale String for an index.
     * 
     * @param index
     *            The index of the locale.
     * @return The locale as string.
     */
    public String getLocale(final int index) {
        return locales[index];
    }

    /**
     * Gets the index of a selected locale.
     * 
     * @param locale
     *            The locale.
     * @return The index of the selected locale or if not found 0.
     */
    public int getLocaleIndex(final String locale) {
        // A locale that is not found returns 0, which cannot be told apart from a match on the
        // first entry.
        int index = 0;
        for (int i = 0; i < locales.length; i++) {
            if (locales[i].equals(locale)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Gets the translated String for the selected key.
     * 
     * @param key
     *            The key to search for the translation.
     * @return The translated string for the key.
     */
    public String getStringValue(final String key) {
        return resourceBundle.getString(key);
    }

    /**
     * Gets translated texts for the selected key.
     * 
     * @param key
     *            The key to search for the translation.
     * @return The translated strings for the key.
     */
    public String[] getStringValues(final String key) {
        // String.split keeps surrounding spaces and drops trailing empty parts, so "Low,High,"
        // gives two entries, not three.
        return resourceBundle.getString(key).split(SPLIT_STRING);
    }

    /**
     * Translates a text element.
     * 
     * @param elementId
     *            The id of the element.
     * @param key
     *            The key to search for the translation.
     */
    public void translateTextElement(final String elementId,
            final String key) {
        // There is no null check here, unlike translateStaticTexts. An unknown element id throws
        // NullPointerException, and a missing key throws MissingResourceException.
        Element element = screen.findElementByName(elementId);
        TextRenderer renderer = element.getRenderer(TextRenderer.class);
        renderer.setText(resourceBundle.getString(key));
    }

    /**
     * Translates all static information about the buttons.
     */
    public void translateStaticTexts() {
        Enumeration<String> keys = resourceBundle.getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            // The "_opts" check comes first, so a key containing both "_opts" and "_name" fills an
            // option array. contains() matches the marker anywhere in the key, not only at the
            // end. getKeys also returns keys inherited from parent bundles.
            if (key.contains("_opts")) {
                translateOptions(key);
            } else if (!key.contains("_name")) {
                // All other keys are treated as element ids. Keys with no matching element on the
                // screen are skipped.
                Element element = screen.findElementByName(key);
                if (element != null) {
                    TextRenderer renderer = element
                            .getRenderer(TextRenderer.class);
                    renderer.setText(resourceBundle.getString(key));
                }
            }
        }
    }

    /**
     * Get the maximal range possible for a value.
     * 
     * @param type
     *            The type of translation.
     * @return The maximal range for the value or 0 if fail.
     */
    public int getMaxIndex(final int type) {
        int retVal = 0;
        switch (type) {
        case 0:
            retVal = languages.length - 1;
            break;
        case 1:
            retVal = shadowOpts.length - 1;
            break;
        case 2:
            retVal = tileTypes.length - 1;
            break;
        case 3:
            retVal = tableModels.length - 1;
            break;
        case 4:
            retVal = tableMaterials.length - 1;
            break;
        case 5:
        // Types 5 and 6 share the volume options, and types 13 and 14 share the yes/no options.
        case 6:
            retVal = volumes.length - 1;
            break;
        case 7:
            retVal = gameTypes.length - 1;
            break;
        case 9:
            retVal = multiples.length - 1;
            break;
        case 10:
            retVal = maxPoints.length - 1;
            break;
        case 11:
            // Type 11 returns a fixed maximum of 1 whatever the length of normalOpts. Type 8 falls
            // to the default and returns 0, like any unknown type.
            retVal = 1;
            break;
        case 12:
            retVal = difficulty.length - 1;
            break;
        case 13:
        case 14:
            retVal = yesNo.length - 1;
            break;
        default:
            System.err.println("No valid option");
            break;
        }
        return retVal;
    }
    
    /**
     * Check if index is in range.
     * 
     * @param type
     *            The type of translation.
     * @param index
     *            The index to check for the maximum.
     * @return The selected index if ok or 0 if not.
     */
    public int checkMaxIndex(final int type, final int index) {
        int retVal = 0;
        switch (type) {
        case 0:
            if (languages.length <= index) {
                retVal = 0;
            } else {
                retVal = index;
            }
            break;
        case 1:
            if (shadowOpts.length <= index) {
                retVal = 0;
            } else {
                retVal = index;
            }
            break;
        case 2:
            if (tileTypes.length <= index) {
                retVal = 0;
            } else {
                retVal = index;
            }
            break;
        case 3:
            if (tableModels.length <= index) {
                retVal = 0;
            } else {
                retVal = index;
            }
            break;
        case 4:
            if (tableMaterials.length <= index) {
                retVal = 0;
            } else {
                retVal = index;
            }
            break;
        case 5:
        case 6:
            if (volumes.length <= index) {
                retVal = 0;
            } else {
                retVal = index;
            }
            break;
        case 7:
            if (gameTypes.length <= index) {
                retVal = 0;
            } else {
                retVal = index;
            }
            break;
        case 9:
            if (multiples.length <= index) {
                retVal = 0;
            } else {
                retVal = index;
            }
            break;
        case 10:
            if (maxPoints.length <= index) {
                retVal = 0;
            } else {
                retVal = index;
            }
            break;
        case 11:
            // Only indices of the array length or above are reset to 0. Negative indices are
            // returned unchanged.
            if (index < 2) {
                retVal = index;
            } else {
                retVal = 0;
            }
            break;
        case 12:
            if (difficulty.length <= index) {
                retVal = 0;
            } else {
                retVal = index;
            }
            break;
        case 13:
        case 14:
            if (yesNo.length <= index) {
                retVal = 0;
            } else {
                retVal = index;
            }
            break;
        default:
            System.err.println("No valid option");
            break;
        }
        return retVal;
    }

    /**
     * Gets the String value of the index and type.
     * 
     * @param type
     *            The type of translation.
     * @param index
     *            The selected index to translate.
     * @return The selected text.
     */
    public String getStringValue(final int type, final int index) {
        // The index is not range-checked here. Callers should pass it through checkMaxIndex first
        // or get ArrayIndexOutOfBoundsException. An unknown type returns null.
        String retVal = null;
        switch (type) {
        case 0:
            retVal = languages[index];
            break;
        case 1:
            retVal = shadowOpts[index];
            break;
        case 2:
            retVal = tileTypes[index];
            break;
        case 3:
            retVal = tableModels[index];
            break;
        case 4:
            retVal = tableMaterials[index];
            break;
        case 5:
        case 6:
            retVal = volumes[index];
            break;
        case 7:
            retVal = gameTypes[index];
            break;
        case 9:
            retVal = multiples[index];
            break;
        case 10:
            retVal = maxPoints[index];
            break;
        case 11:
            // Index 1 from type 11 requires normalOpts to hold at least two entries.
            retVal = normalOpts[index];
            break;
        case 12:
            retVal = difficulty[index];
            break;
        case 13:
        case 14:
            retVal = yesNo[index];
            break;
        default:
            System.err.println("No valid option");
            break;
        }
        return retVal;
    }

    /**
     * Translates the option texts.
     * 
     * @param key
     *            The key to search for the translation.
     */
    private void translateOptions(final String key) {
        // Option keys not listed here are ignored. Each matching key replaces its array
        // completely.
        if (key.equals("shadows_opts")) {
            shadowOpts = resourceBundle.getString(key).split(SPLIT_STRING);
        } else if (key.equals("tileType_opts")) {
            tileTypes = resourceBundle.getString(key).split(SPLIT_STRING);
        } else if (key.equals("tableShape_opts")) {
            tableModels = resourceBundle.getString(key).split(SPLIT_STRING);
        } else if (key.equals("tableMaterial_opts")) {
            tableMaterials = resourceBundle.getString(key).split(SPLIT_STRING);
        } else if (key.equals("languages_opts")) {
            languages = resourceBundle.getString(key).split(SPLIT_STRING);
            // Locales is kept index-aligned with languages, so the same selection index finds both
            // the name and the code.
            locales = new String[languages.length];
            for (int i = 0; i < languages.length; i++) {
                // Each language entry must contain "_". The part before it is the display name and
                // the part after it is the locale code, so "English_en" gives "English" and "en".
                // An entry with no "_" throws ArrayIndexOutOfBoundsException.
                String[] split = languages[i].split("_");
                languages[i]= split[0];
                locales[i] = split[1];
            }
        } else if (key.equals("volume_opts")) {
            volumes = resourceBundle.getString(key).split(SPLIT_STRING);
        } else if (key.equals("gameType_opts")) {
            gameTypes = resourceBundle.getString(key).split(SPLIT_STRING);
        } else if (key.equals("point_opts")) {
            multiples = resourceBundle.getString(key).split(SPLIT_STRING);
        } else if (key.equals("maxPoint_opts")) {
            maxPoints = resourceBundle.getString(key).split(SPLIT_STRING);
        } else if(key.equals("normals_opts")) {
            normalOpts = resourceBundle.getString(key).split(SPLIT_STRING);
        } else if (key.equals("difficulty_opts")) {
            difficulty = resourceBundle.getString(key).split(SPLIT_STRING);
        } else if (key.equals("yesNo_opts")) {
            yesNo = resourceBundle.getString(key).split(SPLIT_STRING);
        }
    }
}
