package app.jaltatia.controller;

import com.google.gson.reflect.TypeToken;

import java.util.List;

// 用于Gson反序列化端口列表的辅助类
public class IntegerListTypeToken extends TypeToken<List<Integer>> {}
