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
     * SMS, mail and app push gateways are outside servers, not part of this project;
     * the message is recorded for the recipient with the channels asked for.
     */
    public void sendMessage(String channels, String module, List<MsgBody> msgBodyList) {
        for (MsgBody msgBody : msgBodyList) {
            messageMapper.insertMsgRecord(channels, module, msgBody);
        }
    }
}
