/*
 * Mapper with one insert that records a MsgBody together with channel and module strings and
 * returns an int.
 */
package com.dradavik.mapper.sys;

import com.dradavik.bean.sys.MsgBody;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MessageMapper {
    public int insertMsgRecord(@Param(value = "channels") String channels, @Param(value = "module") String module, @Param(value = "msgBody") MsgBody msgBody);
}
