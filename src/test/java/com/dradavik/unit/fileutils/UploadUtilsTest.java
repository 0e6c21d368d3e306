/*
 * Drives each upload job through real multipart POSTs to UploadEndpoint on a random port, then
 * checks the attachment rows, the files on disk and the returned values. Every test signs up a
 * fresh account in a random org, so the attachment and head image checks see only that test's
 * data. Each test writes under its own subfolder of a per-run directory, which is deleted after
 * all tests. post() builds the request and stored() reloads an Attach by id to check it against
 * the file written.
 */
package com.dradavik.unit.fileutils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.dradavik.bean.account.Account;
import com.dradavik.bean.account.Unit;
import com.dradavik.bean.file.Attach;
import com.dradavik.mapper.account.AccountMapper;
import com.dradavik.mapper.account.UnitMapper;
import com.dradavik.service.account.AccountService;
import com.dradavik.service.file.AttachService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** UploadUtils over real multipart requests, through the test-only UploadEndpoint. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UploadUtilsTest {
    /**
     * A random folder per run keeps runs apart. The absolute path is sent to the server, so the
     * server and the test read and write the same files.
     */
    private static final File UPLOAD_DIRECTORY = new File("target/upload-" + UUID.randomUUID()).getAbsoluteFile();
    /**
     * getBytes() uses the platform charset. That doesn't matter here, because the data is only
     * compared as bytes.
     */
    private static final byte[] TEXT = "公文正文 text".getBytes();
    /**
     * The refusal message that UploadEndpoint returns from an UploadException.
     */
    private static final String REFUSED = "非法的文件格式,文件上传失败!";

    @Autowired
    private TestRestTemplate restTemplate;
    @Autowired
    private AccountMapper accountMapper;
    @Autowired
    private UnitMapper unitMapper;
    @Autowired
    private AccountService accountService;
    @Autowired
    private AttachService attachService;
    /**
     * The application's configured org, used only to make sure a Unit row exists for the
     * registration test.
     */
    @Value("${app.orgid}")
    private String orgId;
    private Account account;

    @BeforeEach
    void signUp() {
        account = new Account();
        account.setAccountId(UUID.randomUUID().toString());
        account.setOrgId(UUID.randomUUID().toString());
        accountMapper.insert(account);
    }

    @AfterAll
    static void clean() {
        // deleteRecursively returns false rather than throwing when the folder was never created.
        FileSystemUtils.deleteRecursively(UPLOAD_DIRECTORY);
    }

    /** A file part as a browser sends it. */
    private static HttpEntity<byte[]> file(String name, byte[] data) {
        HttpHeaders headers = new HttpHeaders();
        // Setting the header by hand sends the filename exactly as written, including the
        // "../escape.txt", "." and empty names used below.
        headers.set("Content-Disposition", "form-data; name=\"file\"; filename=\"" + name + "\"");
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        return new HttpEntity<>(data, headers);
    }

    /** Posts the parts (a String is the "module" field) to a job, with target folder UPLOAD_DIRECTORY/directory. */
    private String post(String job, String directory, Object... parts) {
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        for (Object part : parts) {
            // LinkedMultiValueMap keeps the order of the parts. For example, post("upload", "up",
            // "document", a, b) sends module=document and then the file parts a and b.
            body.add(part instanceof String ? "module" : "file", part);
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        // UploadEndpoint signs in the account named by this header.
        headers.set("account", account.getAccountId());
        // The target folder is UPLOAD_DIRECTORY/directory, for example ".../upload-<uuid>/up", and
        // it is sent as a URI variable so that it is encoded.
        return restTemplate.postForObject("/test/upload/{job}?path={path}", new HttpEntity<>(body, headers), String.class, job, new File(UPLOAD_DIRECTORY, directory).getPath());
    }

    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // A blank image of the given size. Tests encode the same size twice and compare the bytes,
        // so they rely on the encoding giving the same bytes each time.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", outputStream);
        return outputStream.toByteArray();
    }

    /** The attachment row as stored, and its file holds the data. */
    private Attach stored(Attach attach, String directory, byte[] data, String module) throws IOException {
        Attach byId = new Attach();
        byId.setAttachId(attach.getAttachId());
        Attach row = attachService.getAttachById(byId);
        // The stored path must be the target folder joined with the stored new name.
        assertEquals(new File(new File(UPLOAD_DIRECTORY, directory), row.getNewName()).getPath(), row.getPath());
        assertEquals(data.length, row.getFileSize());
        assertEquals(module, row.getModules());
        assertEquals(account.getAccountId(), row.getCreateAccount());
        assertEquals(account.getOrgId(), row.getOrgId());
        LocalDateTime upTime = LocalDateTime.parse(row.getUpTime(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The upload time must be within 60 seconds of now in either direction. The stored string
        // is the failure message.
        assertTrue(Duration.between(upTime, LocalDateTime.now()).abs().getSeconds() < 60, row.getUpTime());
        assertArrayEquals(data, Files.readAllBytes(new File(row.getPath()).toPath()));
        return row;
    }

    @Test
    void uploadWritesFilesAndRecordsAttachments() throws IOException {
        // The list is expected in the order of the file parts, with both files under module
        // "document".
        List<Attach> list = JSON.parseArray(post("upload", "up", "document", file("报告.pdf", TEXT), file("b.png", png(4, 4))), Attach.class);
        assertEquals(2, list.size());
        Attach row = stored(list.get(0), "up", TEXT, "document");
        assertEquals("报告.pdf", row.getOldName());
        assertEquals(".pdf", row.getExtName());
        assertTrue(row.getNewName().endsWith(".pdf"));
        stored(list.get(1), "up", png(4, 4), "document");
    }

    @Test
    void uploadXhtmlTakesHtml() throws IOException {
        List<Attach> list = JSON.parseArray(post("xhtml", "xhtml", file("page.html", TEXT)), Attach.class);
        assertEquals(".html", stored(list.get(0), "xhtml", TEXT, "xhtml").getExtName());
    }

    @Test
    void uploadImgWritesTheImage() throws IOException {
        // The img job returns only the new file name, relative to the target folder, and writes no
        // attachment row.
        String name = post("img", "img", file("photo.png", png(4, 4)));
        assertTrue(name.endsWith(".png"));
        assertArrayEquals(png(4, 4), Files.readAllBytes(new File(UPLOAD_DIRECTORY, "img/" + name).toPath()));
    }

    @Test
    void uploadHeadImgSavesItOnTheSignedInAccount() throws IOException {
        // The head job returns "1" on success and "0" on refusal, as the refused-files test shows.
        assertEquals("1", post("head", "head", file("me.jpg", TEXT)));
        String headImg = accountService.selectOneAccount(account).getHeadImg();
        assertTrue(headImg.endsWith(".jpg"));
        // headImg holds only the file name, so it is joined with the head folder to find the file.
        assertArrayEquals(TEXT, Files.readAllBytes(new File(UPLOAD_DIRECTORY, "head/" + headImg).toPath()));
    }

    @Test
    void uploadFileReturnsEachCodeAndKeepsNamesInsideTheFolder() throws IOException {
        File folder = new File(UPLOAD_DIRECTORY, "files");
        // The folder is made first, so this test does not depend on uploadFile creating it.
        folder.mkdirs();
        assertEquals("1", post("file", "files", file("notes.txt", TEXT)));
        assertArrayEquals(TEXT, Files.readAllBytes(new File(folder, "notes.txt").toPath()));
        // Code 2 is expected when the name is already taken, and the first file's content stays in
        // place.
        assertEquals("2", post("file", "files", file("notes.txt", "other".getBytes())));
        assertArrayEquals(TEXT, Files.readAllBytes(new File(folder, "notes.txt").toPath()));
        // No file part at all gives code 3.
        assertEquals("3", post("file", "files"));
        assertEquals("4", post("file", "files", file("run.exe", TEXT)));
        // "../escape.txt" would resolve to UPLOAD_DIRECTORY/escape.txt. Together with a refused
        // extension and ".", it gives code 4, and the checks below confirm that nothing was
        // written.
        assertEquals("4", post("file", "files", file("../escape.txt", TEXT)));
        assertEquals("4", post("file", "files", file(".", TEXT)));
        assertFalse(new File(UPLOAD_DIRECTORY, "escape.txt").exists());
        assertFalse(new File(folder, "run.exe").exists());
    }

    @Test
    void imUploadAddsMidAndLowCopiesOfAnImage() throws IOException {
        // The module is "im". A 40x20 image comes first, then a text file, to compare how each is
        // stored.
        List<Attach> list = JSON.parseArray(post("im", "im", "im", file("pic.png", png(40, 20)), file("t.txt", TEXT)), Attach.class);
        Attach image = stored(list.get(0), "im", png(40, 20), "im");
        // Removes the four characters of ".png" to form the names of the copies.
        String basePath = image.getPath().substring(0, image.getPath().length() - 4);
        BufferedImage midImage = ImageIO.read(new File(basePath + "_mid.png"));
        BufferedImage lowImage = ImageIO.read(new File(basePath + "_low.png"));
        // The mid copy is half of 40x20, that is 20x10, and the low copy is a quarter, that is
        // 10x5.
        assertEquals(20, midImage.getWidth());
        assertEquals(10, midImage.getHeight());
        assertEquals(10, lowImage.getWidth());
        assertEquals(5, lowImage.getHeight());
        String textPath = stored(list.get(1), "im", TEXT, "im").getPath();
        // A file that isn't an image gets no mid copy.
        assertFalse(new File(textPath.replace(".txt", "_mid.txt")).exists());
    }

    @Test
    void imAudioUploadKeepsTheSentName() throws IOException {
        String attachId = UUID.randomUUID().toString();
        // The file is sent as "<attachId>.mp3", and the row must keep that id and name instead of
        // a random one.
        List<Attach> list = JSON.parseArray(post("audio", "audio", "im", file(attachId + ".mp3", TEXT)), Attach.class);
        Attach row = stored(list.get(0), "audio", TEXT, "im");
        assertEquals(attachId, row.getAttachId());
        assertEquals(attachId + ".mp3", row.getNewName());
        // The same name with "../" in front is refused, and nothing appears one folder up.
        assertEquals(REFUSED, post("audio", "audio", file("../" + attachId + ".mp3", TEXT)));
        assertFalse(new File(UPLOAD_DIRECTORY, attachId + ".mp3").exists());
    }

    @Test
    void sysRegistWritesTheRegistrationFile() throws IOException {
        Unit unit = new Unit();
        unit.setOrgId(orgId);
        // The Unit is inserted only when none exists for the org, so made is true only for a row
        // this test created, and only that row is deleted.
        boolean made = unitMapper.selectCount(unit) == 0 && unitMapper.insert(unit) == 1;
        try {
            // The sys job reaches sysRegist through the endpoint's default branch. The file is
            // saved as sys/reg.lsq under the target folder, whatever name was sent.
            assertEquals("1", post("sys", "reg", file("licence.lsq", TEXT)));
            assertArrayEquals(TEXT, Files.readAllBytes(new File(UPLOAD_DIRECTORY, "reg/sys/reg.lsq").toPath()));
        } finally {
            if (made) {
                unitMapper.delete(unit);
            }
        }
    }

    @Test
    void disallowedExtensionsAreRefusedPerJob() throws IOException {
        // Each job refuses in its own way: upload, im and xhtml return the message, img returns no
        // body, and head returns "0" and leaves headImg unset. No refused job creates the folder.
        assertEquals(REFUSED, post("upload", "refused", file("run.exe", TEXT)));
        assertEquals(REFUSED, post("im", "refused", file("run.exe", TEXT)));
        // The xhtml job accepts .html, as the test above shows, but refuses .htm.
        assertEquals(REFUSED, post("xhtml", "refused", file("page.htm", TEXT)));
        assertNull(post("img", "refused", file("photo.txt", TEXT)));
        assertEquals("0", post("head", "refused", file("me.txt", TEXT)));
        assertNull(accountService.selectOneAccount(account).getHeadImg());
        assertFalse(new File(UPLOAD_DIRECTORY, "refused").exists());
    }

    @Test
    void anEmptyFilePartIsSkipped() throws IOException {
        // The part with an empty name and no bytes is skipped, so only k.txt gives a row and a
        // file.
        List<Attach> list = JSON.parseArray(post("upload", "skip", "m", file("", new byte[0]), file("k.txt", TEXT)), Attach.class);
        assertEquals(1, list.size());
        stored(list.get(0), "skip", TEXT, "m");
        assertEquals(1, new File(UPLOAD_DIRECTORY, "skip").list().length);
        // The sys job answers "0" for an empty part and does not create its sys folder.
        assertEquals("0", post("sys", "skip", file("", new byte[0])));
        assertFalse(new File(UPLOAD_DIRECTORY, "skip/sys").exists());
    }
}
