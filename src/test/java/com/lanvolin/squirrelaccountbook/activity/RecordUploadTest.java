/*
 * Checks that a registered user's new expense reaches the server. The user registers as 10001 and
 * saves an 88 expense. The test then looks in the server's log for a line with the record's uuid.
 */
package com.lanvolin.squirrelaccountbook.activity;

import static com.lanvolin.squirrelaccountbook.activity.RecordSteps.*;
import static org.junit.Assert.assertTrue;

import com.lanvolin.squirrelaccountbook.AppHost;
import com.lanvolin.squirrelaccountbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ledgerserver.LedgerServer;

/** A logged-in user's new record goes to the server as soon as it is saved. */
@RunWith(RobolectricTestRunner.class)
public class RecordUploadTest {
    private final AppHost host = new AppHost();

    @Test
    public void aRegisteredUsersNewRecordReachesTheServer() throws Exception {
        LedgerServer server = new LedgerServer(0);
        register(host, server);
        inputPage(host);
        host.click("购物");
        keys(host, "88=");
        host.click(R.id.input_tv_save);
        // The upload does not finish within the click, so the test waits and then runs the pending
        // main-looper work before reading the log.
        Thread.sleep(1000);
        host.settle();
        // The uuid comes from the local row, tying the upload to the record just saved.
        assertTrue(server.log.toString(), server.log.contains("record " + row("select uuid from ACCOUNT") + " from u10001: 88"));
        server.stop();
    }
}
