/*
 * A plain holder of public, mutable fields with no methods: strings, JSON objects and arrays,
 * flags, ints and two lists of c. Other code reads and writes the fields directly, so every value
 * is open to change from outside. Most fields start as null, empty, false or zero, and a few start
 * with fixed values. The constructor creates objects for only two of the fields.
 */
package com.unionpay.mobile.android.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class is final and has no accessors. A field's meaning comes only from the code that reads
 * and writes it.
 */
public final class b
{
  /**
   * This is one of the few non-empty defaults. It stays until some caller overwrites it.
   */
  public String a = "1.7";
  public String b = null;
  public boolean c = false;
  public String d = null;
  public JSONArray e = null;
  public JSONObject f = null;
  public JSONObject g = null;
  public String h = null;
  public String i = "";
  public HashMap<String, String> j = null;
  public List<c> k = null;
  public String l = null;
  public String m = null;
  public JSONArray n = null;
  public String o = null;
  public JSONObject p = null;
  public JSONObject q = null;
  public JSONObject r = null;
  public String s = null;
  public JSONArray t = null;
  public String u = "";
  public String v = "";
  public JSONObject w = null;
  public JSONArray x = null;
  public String y = "";
  public boolean z = false;
  public JSONObject A = null;
  public JSONArray B = null;
  public com.unionpay.mobile.android.plugin.c C = null;
  public boolean D = false;
  public boolean E = false;
  public boolean F = false;
  /**
   * The number is stored as a string, not in an int field like H, so readers compare or parse
   * text.
   */
  public String G = "0";
  public int H = 0;
  public String I = "";
  public String J = null;
  public String K = null;
  public String L = "";
  public String M = "";
  public JSONArray N = null;
  public boolean O = false;
  public String P = null;
  public String Q = null;
  public JSONArray R = null;
  public JSONObject S = null;
  public JSONObject T = null;
  public JSONObject U = null;
  public List<c> V = null;
  public JSONArray W = null;
  public String X = null;
  public String Y = "";
  public String Z = "";
  public int aa = 0;
  public String ab = "";
  public String ac = "";
  public String ad = "";
  public JSONObject ae = null;
  public JSONObject af = null;
  public String ag = null;
  public int ah = 0;
  public String ai = "";
  public String aj = null;
  public String ak = null;
  public String al = null;
  public String am = null;
  public JSONObject an = null;
  public JSONObject ao = null;
  public boolean ap = false;
  public JSONObject aq = null;
  public String ar = null;
  public String as = null;
  public String at = null;
  public String au = null;
  public String av = null;
  public String aw = null;
  public boolean ax = false;
  public int ay = 0;
  // Qualified because the String field "m" obscures the class of the same name
  public int az = com.unionpay.mobile.android.views.order.m.a;
  public int aA = com.unionpay.mobile.android.views.order.m.b;
  public String aB = null;
  public String aC = null;
  public String aD = null;
  public boolean aE = false;
  public String aF = null;
  public String aG = null;
  public String aH = null;
  public boolean aI = false;

  /**
   * Only C and k get objects here. The other list, V, and every JSON field stay null until
   * assigned, so readers of those fields must handle null.
   */
  public b()
  {
    this.C = new com.unionpay.mobile.android.plugin.c();
    // The capacity of 1 only sizes the initial backing array. The list still grows as entries are
    // added.
    this.k = new ArrayList<>(1);
  }
}
