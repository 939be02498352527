package com.example.administrator.feituapp.bean;

/**
 * EventBus message between screens; name says what happened ("返回", "添加关注", "取消关注").
 */
public class TestBean {

    private String name;

    /**
     * Leaves name null; set it before posting, since receivers branch on it.
     */
    public TestBean() {
    }

    public TestBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
