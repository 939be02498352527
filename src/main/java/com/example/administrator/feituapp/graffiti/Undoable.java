package com.example.administrator.feituapp.graffiti;

//  undo接口

// 此接口的作用即为能够进行撤销操作
public interface Undoable {
}
