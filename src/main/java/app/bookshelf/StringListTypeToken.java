/*
 * Gson type token for List<String>, used to parse the chapter-update response into id strings.
 */
package app.bookshelf;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class StringListTypeToken extends TypeToken<List<String>> {
    StringListTypeToken(BookShelfEngine bookShelfEngine) {
    }
}
