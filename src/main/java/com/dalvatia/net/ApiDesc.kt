package com.dalvatia.net

/**
 * 自定义注解接收接口描述
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ApiDesc(val value: String = "")
