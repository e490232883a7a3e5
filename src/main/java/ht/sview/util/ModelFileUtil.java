/*
 * Recognises model files by extension and strips the directory part from slash-separated paths.
 */
package ht.sview.util;

import java.util.ArrayList;
import java.util.List;

public class ModelFileUtil {

	/** 支持的模型文件后缀 */
	public static List<String> SUPPORTED_EXTENSIONS = new ArrayList<String>() {
		{
			add("svl");
			add("svlx");
			add("svl2");
			add("stl");
			add("obj");
			add("svp");
			add("dae");
			add("blend");
			add("bvh");
			add("3ds");
			add("ase");
			add("ply");
			add("ifc");
			add("nff");
			add("smd");
			add("md1");
			add("md2");
			add("md3");
			add("pk3");
			add("mdc");
			add("x");
			add("raw");
			add("ac");
			add("ms3d");
			add("lwo");
			add("lws");
			add("lxo");
			add("csm");
			add("cob");
			add("scn");
			add("dwg");
			add("dxf");
			add("stp");
			add("step");
			add("sat");
			add("asat");
			add("cgr");
			add("dlv");
			add("dlv3");
			add("exp");
			add("session");
			add("model");
			add("catpart");
			add("catproduct");
			add("3dxml");
			add("ifc");
			add("igs");
			add("iges");
			add("ipt");
			add("iam");
			add("jt");
			add("x_t");
			add("x_b");
			add("xmt_txt");
			add("xmt_bin");
			add("prt");
			add("3dm");
			add("par");
			add("psm");
			add("asm");
			add("sldprt");
			add("sldasm");
			add("fbx");
			add("rvm");
			add("1");
			add("2");
			add("3");
			add("4");
			add("5");
			add("6");
			add("7");
			add("8");
			add("9");
			add("10");
		}

		private static final long serialVersionUID = 5477912499739998876L;
	};

	/**
	 * 去除路径，只保留文件名
	 */
	public static String getFileName(String filePath) {
		// With no slash, lastIndexOf gives -1 and the whole string is returned; a trailing slash
		// yields an empty name.
		return filePath.substring(filePath.lastIndexOf("/") + 1);
	}

	public static String FLAG_ON = "1";

	public static String FLAG_OFF = "0";

	/**
	 * 判断文件名是否是是识别的模型，根据后缀
	 */
	public static Boolean isModelFile(String fileName) {
		// Takes the text after the last dot, so "Part.SLDPRT" gives "sldprt" and matches. A name
		// without a dot is compared whole. "scan.001" gives "001", which does not match "1".
		String type = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
		return SUPPORTED_EXTENSIONS.contains(type);
	}
}
