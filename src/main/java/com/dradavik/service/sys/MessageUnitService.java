/*
 * Records outgoing messages: sendMessage writes one record per MsgBody, tagged with the requested
 * channels and module.
 */
package com.dradavik.service.sys;

import com.dradavik.bean.sys.MsgBody;
import com.dradavik.mapper.sys.MessageMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MessageUnitService {
    @Autowired
    private MessageMapper messageMapper;

    /**
     * 发送消息：每条消息为接收人记录一行 msg_record。
     * 短信、邮件和 APP 推送网关是外部服务，不在本项目内；消息连同所要求的渠道为接收人记录下来。
     */
    public void sendMessage(String channels, String module, List<MsgBody> msgBodyList) {
        // Each body is inserted separately. An empty list writes nothing. If an insert fails
        // midway, the earlier records stay in place unless a surrounding transaction rolls them
        // back.
        for (MsgBody msgBody : msgBodyList) {
            messageMapper.insertMsgRecord(channels, module, msgBody);
        }
    }
}
