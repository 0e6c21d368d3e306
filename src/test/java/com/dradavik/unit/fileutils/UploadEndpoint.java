/*
 * Routes a test POST to one UploadUtils method chosen by the job path segment, with path as the
 * target folder. Any job not listed, such as "sys", goes to sysRegist. The Redis sign-in key is
 * written before the call and deleted in finally, so it exists only while that one request runs.
 * An UploadException becomes its message as the response body, which is how the tests see a
 * refused file.
 */
package com.dradavik.unit.fileutils;

import com.dradavik.service.account.AccountService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

/**
 * Test-only endpoint: signs in the account of header "account" as sign-in does (its id in Redis
 * under "login:" + session id), then hands the multipart request to UploadUtils.
 */
@RestController
public class UploadEndpoint {
    @Autowired
    private UploadUtils uploadUtils;
    @Autowired
    private AccountService accountService;
    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @PostMapping("/test/upload/{job}")
    public Object upload(@PathVariable String job, String path, @RequestHeader String account, HttpServletRequest request) throws Exception {
        // getSession() creates a session when the request carries none, so each test request gets
        // its own key.
        String key = "login:" + request.getSession().getId();
        stringRedisTemplate.opsForValue().set(key, account);
        try {
            switch (job) {
                case "upload":
                    // The extension list is passed in by the caller. The tests expect a .exe file
                    // to be refused here and through the im job.
                    return uploadUtils.upload(request, ".exe,.jsp", path);
                case "xhtml":
                    return uploadUtils.uploadXhtml(request, path);
                case "img":
                    return uploadUtils.uploadImg(request, path);
                case "head":
                    return uploadUtils.uploadHeadImg(request, path);
                case "file":
                    // This job gets the raw parts and no request or account, so it sees neither
                    // the module field nor the sign-in.
                    return uploadUtils.uploadFile(request.getParts(), ".exe,.jsp", path);
                case "im":
                    // The im and audio jobs read the account back through the session, so they
                    // depend on the key written above.
                    return uploadUtils.ImUpload(request, accountService.getRedisAccount(request), ".exe", path);
                case "audio":
                    return uploadUtils.ImAudioUpload(request, accountService.getRedisAccount(request), ".exe", path);
                default:
                    return uploadUtils.sysRegist(request, path);
            }
        } catch (UploadException e) {
            // The tests compare this message with the refusal text they expect.
            return e.getMessage();
        } finally {
            // The key is deleted even when the upload throws something other than UploadException.
            stringRedisTemplate.delete(key);
        }
    }
}
