// Stand-in for the application server's client library: string helpers.
package com.hp.ifc.util;

import java.util.StringTokenizer;

public class AppUtilities {

        /**
         * Returns the non-empty pieces of the string between any of the delimiter characters.
         */
        public static String[] tokenize(String s, String delimiters) {
                StringTokenizer tokenizer = new StringTokenizer(s, delimiters);
                String[] tokens = new String[tokenizer.countTokens()];
                for (int i = 0; i < tokens.length; i++)
                        tokens[i] = tokenizer.nextToken();
                return tokens;
        }
}
