package net.rim.utility.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * A class that allows for the transfer of XML based entites that need
 * to be converted into or from their unicode equivalents.
 *
 */
public class EntityConverter {
	
    /**
     * Map from entity names to their unicode equivalents.
     */
	private static Map<String, Character> entities =
		new HashMap<String, Character>( 5 );

    // add the predefined entities defined in the XML 1.0 spec
    static {
        entities.put( "amp", Character.valueOf('&') );  // ampersand
        entities.put( "apos", Character.valueOf('\'') ); // apostrophe
        entities.put( "gt", Character.valueOf('>') );    // greater than
        entities.put( "lt", Character.valueOf('<') );    // less than
        entities.put( "quot", Character.valueOf('"') );  // quotation mark
    }

    /**
     * Private constructor, no instances needed.
     */
    private EntityConverter() {
    }

    /**
     * Params: entity string to parse (begins with '&', ends with ';')
     * Returns: character corresponding to entity, or null if invalid
     *
     * @param entityStr the entity string to be parsed.
     * @return the character representation of the entity, or null if invalid.
     */
    public static Character parseEntity( String entityStr ) {
        if( entityStr == null ) {
            return null;
        }

		int len = entityStr.length();
        // Three characters is the shortest form: '&', one name character and ';'. For example "&;"
        // gives null.
        if( ((len < 3) || (entityStr.charAt(0) != '&')) ||
			(entityStr.charAt(len - 1) != ';') )
		{
            return null;
        }

		String entity = entityStr.substring( 1, len - 1 );
		if( entities.containsKey(entity) ) {
            return entities.get(entity);
        }

        // Numeric forms need at least '#' plus one more character.
        if( entity.length() < 2 ) {
            return null;
        }

		// Attempt to convert hex or decimal representations
		// into a character value
		try {
			// Example: "&#x3c;" gives hexString "3c", which is 60, which is '<'.
			if( (entity.charAt(0) == '#') &&
				((entity.charAt(1) == 'x') || (entity.charAt(1) == 'X')) )
			{
				String hexString = entity.substring( 2 );
				int hexValue = Integer.parseInt(hexString,16);
				if( (hexValue < 0) || (hexValue > Character.MAX_VALUE) ) {
					return null;
				}
				return new Character( (char)hexValue );
			}

			// Example: "&#60;" gives decString "60", which is '<'.
			String decString = entity.substring( 1 );
			int decValue = Integer.parseInt(decString);
			if( (decValue < 0) || (decValue > Character.MAX_VALUE) ) {
				return null;
			}
			return new Character( (char)decValue );
		} catch( NumberFormatException nfe ) {
			return null;
		}
	}

    /**
     * Parses XML entities in a String and replaces them with their
     * unicode equivalents. Returns null for a null string.
     *
	 * @param str the string to unescape the entities from.
	 * @return the unescaped string, or null if str is null.
     */
    public static String unescape( String str ) {
		if( str == null ) {
			return null;
		}

		int len = str.length();
		StringBuilder sb = new StringBuilder(len);

		for( int i = 0; i < len; ) {
			char ch = str.charAt( i );
			if( ch == '&' ) {
				// An '&' with no later ';', or whose text up to that ';' does not parse, is copied
				// literally and scanning resumes at the next character. Example: "a&b&amp;"
				// becomes "a&b&".
				int scPos = str.indexOf( ';', i + 1 );

				if( scPos == -1 ) {
					sb.append(ch);
					++i;
				} else {
					String entity = str.substring( i, scPos + 1 );
					Character data = parseEntity( entity );
					if( data == null ) {
						sb.append( ch );
						++i;
					} else {
						sb.append( data );
						// Skips the whole entity, including the closing ';'.
						i += entity.length();
					}
				}
			} else {
				sb.append(ch);
				++i;
			}
		}

		return sb.toString();
    }

    public static void main(String[] args) {
        System.out.println(parseEntity("&amp;"));
        System.out.println(parseEntity("&apos;"));
        System.out.println(parseEntity("&gt;"));
        System.out.println(parseEntity("&lt;"));
        System.out.println(parseEntity("&quot;"));
		System.out.println(EntityConverter.unescape("123&#x3c;&#x3d;456"));
    }

}
