/*
 * Maps entity references to text in two directions: entities decodes every known reference, and
 * characters encodes single characters back into references. addCharacterEntity fills both maps,
 * but addEntity fills only the decoding one, so general entities are read but never written back.
 * decodeEntity falls back to parsing numeric references when no entry matches, and encodeText
 * replaces each char that has an entry.
 */
package uk.ac.lanmevex.jast;

import java.util.HashMap;
import java.util.Map;

/**
 * JAST Lexicon.  The dictionary of entities used to translate between
 * entity references in markup, such as "&amp;lt;", and the text they
 * stand for.  Knows the five predefined XML entities and numeric
 * character references; further entities may be added.
 */

public class Lexicon {

  // The names of the Latin-1 characters 160 to 255, in order.

  private static final String[] LATIN_NAMES = {
    "nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect",
    "uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr",
    "deg", "plusmn", "sup2", "sup3", "acute", "micro", "para", "middot",
    "cedil", "sup1", "ordm", "raquo", "frac14", "frac12", "frac34", "iquest",
    "Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring", "AElig", "Ccedil",
    "Egrave", "Eacute", "Ecirc", "Euml", "Igrave", "Iacute", "Icirc", "Iuml",
    "ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml", "times",
    "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig",
    "agrave", "aacute", "acirc", "atilde", "auml", "aring", "aelig", "ccedil",
    "egrave", "eacute", "ecirc", "euml", "igrave", "iacute", "icirc", "iuml",
    "eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide",
    "oslash", "ugrave", "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml"
  };

  // Entity references, such as "&lt;", mapped to the text they stand for.

  private Map<String, String> entities;

  // Characters mapped to the entity references that encode them.

  private Map<Character, String> characters;

// Construction

  public Lexicon() {

    // Both maps start with the markup characters, so encodeText escapes '&', '<', '>' and '"' by
    // default.
    entities = new HashMap<String, String> ();
    characters = new HashMap<Character, String> ();

    addCharacterEntity ("&amp;", '&');
    addCharacterEntity ("&lt;", '<');
    addCharacterEntity ("&gt;", '>');
    addCharacterEntity ("&quot;", '"');

// The apostrophe decodes, but is written as itself...

    entities.put("&apos;", "'");
  }

// Methods

  /**
   * Adds a character entity, which is decoded to its character and
   * written back in place of the character.
   * @param entity the entity reference, such as "&amp;nbsp;".
   * @param character the character it stands for.
   */

  public void addCharacterEntity(
    String entity,
    char character) {

    // Re-adding a character overwrites both maps for it: the newest entity is written, while an
    // older one for the same character still decodes.
    entities.put(entity, String.valueOf(character));
    characters.put(character, entity);
  }

  /**
   * Adds a general entity standing for any text, such as one that a DTD
   * declares; it is decoded, but text is not encoded back to it.
   * @param entity the entity reference, such as "&amp;publisher;".
   * @param text the text it stands for.
   */

  public void addEntity(
    String entity,
    String text) {

    entities.put(entity, text);
  }

  /**
   * Adds the character entities of the Latin-1 characters, from
   * "&amp;nbsp;" to "&amp;yuml;", as used with ISO-8859-1.
   */

  public void addLatinCharacters() {

    for (int index = 0; index < LATIN_NAMES.length; index++) {
      // Index and character move together: index 0 gives "&nbsp;" for character 160.
      addCharacterEntity ("&" + LATIN_NAMES[index] + ";", (char) (160 + index));
    };
  }

  /**
   * Decodes an entity reference into the text it stands for.
   * @param entity the entity reference, such as "&amp;lt;", "&amp;#60;"
   * or "&amp;#x3C;".
   * @return the decoded text.
   * @throws SyntaxError if the entity is unknown or the character
   * number is not a character.
   */

  public String decodeEntity(
    String entity)

    throws SyntaxError {

    // Named and added entities are looked up first, so an added entry in numeric form would be
    // used instead of parsing it.
    String text = entities.get(entity);

    if (text != null) {
      return text;
    };

    if (entity.startsWith("&#") && entity.endsWith(";")) {
      boolean isHex = entity.startsWith("&#x");
      // Strips the prefix and the ';': "&#x3C;" yields "3C" in radix 16 and "&#60;" yields "60" in
      // radix 10, and both give "<".
      String digits = entity.substring(isHex ? 3 : 2, entity.length() - 1);

      try {
        int codePoint = Integer.parseInt(digits, isHex ? 16 : 10);

        // Zero and numbers beyond the Unicode range are refused, as are "&#;" and non-digits,
        // whose NumberFormatException falls through to the same error.
        if ((codePoint > 0) && Character.isValidCodePoint(codePoint)) {
          return new String (Character.toChars (codePoint));
        };
      } catch (NumberFormatException ex) {
      };

      // These SyntaxErrors carry no location, because Lexicon does not extend Logging.
      throw new SyntaxError ("illegal character reference '" + entity + "'.");
    };

    throw new SyntaxError ("unknown entity '" + entity + "'.");
  }

  /**
   * Encodes text for markup, replacing each markup character and each
   * character of an added character entity by its entity reference.
   * @param text the text to encode.
   * @return the encoded text.
   */

  public String encodeText(
    String text) {

    StringBuilder buffer = new StringBuilder ();

    for (int index = 0; index < text.length(); index++) {
      char character = text.charAt(index);
      // Each UTF-16 char is looked up alone, so "a<b" becomes "a&lt;b", and an apostrophe passes
      // through unchanged because it has no entry here.
      String entity = characters.get(character);

      if (entity != null) {
        buffer.append(entity);
      } else {
        buffer.append(character);
      };
    };

    return buffer.toString();
  }
}
