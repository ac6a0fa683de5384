package com.lanvolin.squirrelaccountbook.model;

/**
 * One lend or collect row of a borrower (type 0 lent, 1 collected).
 */
public class BorrowDetail extends AccountDetail {
}
