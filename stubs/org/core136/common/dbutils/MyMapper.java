/*
 * Stand-in for the maker's common library (org.core136.common), which no registry serves:
 * the generic mapper every entity mapper extends.
 */
package org.core136.common.dbutils;

import tk.mybatis.mapper.common.Mapper;
import tk.mybatis.mapper.common.MySqlMapper;

public interface MyMapper<T> extends Mapper<T>, MySqlMapper<T> {
}
