/*
 * Checks that app logs and ring raw data reach the FTP host in StandIns, that FtpClient resumes a
 * grown file, and that the WeChat entry activity closes. Uploads run in the background, so
 * uploaded() polls the host's folder until a matching file appears. The first test also captures
 * System.out to check the echoed FTP commands, restoring it in a finally block so later output is
 * not lost. The FtpClient test uses one connection for three uploads into two folders and then
 * checks the files on the host.
 */
package com.mitetro.bhealth

import android.content.Intent
import com.mitetro.bhealth.common.FtpClient
import com.mitetro.bhealth.common.LogToServer
import com.mitetro.bhealth.stub.AppHost
import com.mitetro.bhealth.stub.StandIns
import com.mitetro.bhealth.utils.BHealthConfig
import com.mitetro.bhealth.utils.Log
import com.mitetro.mplus.wxapi.WXEntryActivity
import com.tencent.mm.sdk.openapi.WXApiImpl
import io.mega.megablelib.UtilsFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class LogsTest {

    /** the FTP host's folder dir once a file there passes check (earlier tests' uploads may be there too) */
    private fun uploaded(dir: String, check: (File) -> Boolean): File {
        // Returns the folder even when the deadline passes, so the caller's own assertion reports
        // the failure.
        val folder = File(StandIns.ftp().home(), dir)
        val deadline = System.currentTimeMillis() + 15000
        // Polls every 100 ms for up to 15 seconds; listFiles() gives null while the folder does
        // not exist yet, and != true keeps waiting in that case.
        while (System.currentTimeMillis() < deadline && folder.listFiles()?.any(check) != true) Thread.sleep(100)
        return folder
    }

    @Test
    fun appLogsAreUploadedToTheFtpHost() {
        val console = ByteArrayOutputStream()
        val out = System.out
        // Autoflush is on, so every echoed command is in console before it is read after the
        // finally block.
        System.setOut(PrintStream(console, true))
        try {
            Log.i("LogsTest", "a line worth keeping")
            LogToServer.get().startUploadLogs()
            val files = uploaded("logs/anonymous") { it.readText().contains("a line worth keeping") }.listFiles()!!
            assertTrue(files.any { it.readText().contains("a line worth keeping") })
        } finally {
            System.setOut(out)
        }
        // the FTP commands are echoed, but not the password
        assertTrue(console.toString().contains("PASS "))
        assertFalse(console.toString().contains("PASS " + BHealthConfig.FTP_PASSWORD))
    }

    @Test
    fun uploadsOnOneConnectionLandWhereTheirPathsSayAndAGrownFileIsResumed() {
        val client = FtpClient()
        assertTrue(client.connect(BHealthConfig.FTP_HOST, BHealthConfig.FTP_PORT, BHealthConfig.FTP_USER, BHealthConfig.FTP_PASSWORD))
        val dir = java.nio.file.Files.createTempDirectory("uploads").toFile()
        val first = File(dir, "first.txt").apply { writeText("abc") }
        val second = File(dir, "second.txt").apply { writeText("second") }
        try {
            // Expected return values are 2, 6 and 2 for the three calls, in that order.
            assertEquals(2, client.upload(first.path, "one/first.txt"))
            // The local file grows from "abc" to "abcdef", and the second upload of the same path
            // must end with all six characters on the host.
            first.appendText("def")
            assertEquals(6, client.upload(first.path, "one/first.txt"))
            assertEquals(2, client.upload(second.path, "two/second.txt"))
        } finally {
            client.disconnect()
        }
        val home = StandIns.ftp().home()
        assertEquals("abcdef", File(home, "one/first.txt").readText())
        assertEquals("second", File(home, "two/second.txt").readText())
    }

    @Test
    fun ringRawDataIsUploadedToTheFtpHost() {
        UtilsFile.init(RuntimeEnvironment.getApplication())
        val raw = byteArrayOf(1, 2, 3, 4)
        // The local file is waited for below before the upload starts, since the save may finish
        // later.
        UtilsFile.saveRawData(raw, "raw_test.bin", false)
        val local = File(UtilsFile.getDir(UtilsFile.DIR_RAW_DATA), "raw_test.bin")
        // Waits until all four bytes are on disk, so the upload sends the complete file.
        AppHost.until { local.length() == raw.size.toLong() }
        LogToServer.get().startUploadRawdata()
        // The uploaded file must match the saved bytes exactly.
        assertArrayEquals(raw, File(uploaded("rawdata/anonymous") { it.name == "raw_test.bin" }, "raw_test.bin").readBytes())
    }

    @Test
    fun weChatEntryFinishesAfterAResponse() {
        // The intent carries a send-message response with error code 0, and the activity must
        // finish while handling it.
        val intent = Intent(RuntimeEnvironment.getApplication(), WXEntryActivity::class.java)
            .putExtra(WXApiImpl.KEY_TYPE, WXApiImpl.TYPE_SEND_MESSAGE).putExtra(WXApiImpl.KEY_ERR_CODE, 0)
        assertTrue(AppHost.launch(WXEntryActivity::class.java, intent).isFinishing)
    }
}
