package com.calvilio.http;

import cn.elreza.ko.net.KORequestWorker;

/**
 * 平台请求执行者. Extends the raw KORequestWorker on purpose: callers pass result classes that
 * differ from the declared type argument.
 */
@SuppressWarnings("rawtypes")
public class CalviLioRequestWorker<T> extends KORequestWorker {
}
