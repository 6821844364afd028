package com.evveza.adreader.bean.book;

/**
 * The answer of the shelf's book info request (URL_GET_BOOK): the same fields as BookDetail, the
 * answer of the shelf's book detail request.
 */
public class GetBookResponse extends BookDetail {
}
