/*
 * Stand-in for OkGo's Response (com.lzy.okgo.model), which no registry here serves: only named
 * as a type by MyDownLoadBack; nothing reads its members, so it has none.
 */
package com.lzy.okgo.model;

public class Response<T> {
}
