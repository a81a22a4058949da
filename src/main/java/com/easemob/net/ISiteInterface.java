package com.easemob.net;

import android.content.Context;

public interface ISiteInterface
{
    String getWebHost();

    String getTips();

    Integer getErrorCode();

    /**
     * 获取用户信息
     *
     * @return
     * @throws Exception
     */
    String getUserInfo(String YID) throws Exception;

    void ShowHttpStatusTips(Context context);

    /**
     * 注册
     * @param lgName 用户名
     * @param phone 手机
     * @param email 邮箱
     * @param pass 密码
     * @return
     * @throws Exception
     */
    String register(String lgName,String phone,String email,String pass)throws Exception;

    /**
     * 登录
     * @param phone 手机
     * @param pass 密码
     * @return
     * @throws Exception
     */
    String login(String phone,String pass)throws Exception;

    /**
     * 修改信息
     * @param yId 要修改用户yid
     * @param name 用户名
     * @param email 邮箱
     * @param image  图片ID
     * @return
     * @throws Exception
     */
    String editPersonalInfo(String yId,String name,String email,int image)throws Exception;

    /**
     * 忘记密码
     * @param phone 手机号
     * @param password 新密码
     * @return
     * @throws Exception
     */
    String forgotPassword(String phone,String password)throws Exception;

    /**
     * 修改密码
     * @param yId  yid
     * @param oldpassword 旧密码
     * @param password 新密码
     * @return
     * @throws Exception
     */
    String modifyPassword(String yId,String oldpassword,String  password)throws Exception;
}
