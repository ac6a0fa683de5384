package com.lanvolin.squirrelaccountbook.model;

/**
 * One row of the lent list: a borrower with the sum lent to them (types 4 and 5).
 */
public class BorrowSummary extends AccountDetail {
}
