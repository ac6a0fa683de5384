package com.lanvolin.squirrelaccountbook.model;

/**
 * One row of the borrowed list: a lender with the sum borrowed from them (types 2 and 3).
 */
public class BorrowRecord extends AccountDetail {
}
