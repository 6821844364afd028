/*
 * Subclassing TypeToken keeps the List<Book> type at runtime so Gson can parse a JSON array into
 * books.
 */
package com.evveza.adreader.frament;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.bean.book.Book;

import java.util.List;

class BookListTypeToken extends TypeToken<List<Book>> {

    BookListTypeToken(BookDetailFragment fragment) {
        super();
    }
}
