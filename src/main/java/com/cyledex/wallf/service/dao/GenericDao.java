/*
 * Declares insert, update, delete, key lookup and listing for one stored type.
 */
package com.cyledex.wallf.service.dao;

import java.util.List;

public interface GenericDao<T>{

    long insert(T object);
    long update(T object);

    long delete(T object);

    T findByKey(Object key);

    List<T> findAll();

}
