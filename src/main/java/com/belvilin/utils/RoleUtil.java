/*
 * Maps role flags to role icon drawables and shows them in ImageViews. Three parallel arrays hold
 * the flags, the normal icons and the large icons at matching indexes. The order of the flag array
 * is the priority used when a user has several roles: the first flag in that array that appears in
 * the list wins. The 'Try' role has no array slot and is handled with its own icon before any
 * lookup. setUserRoleLevel combines the icon with the user name text and a level icon.
 */
package com.belvilin.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravex.pad.R;

import java.util.List;

/**
 * 角色级别设置工具
 */
public class RoleUtil {

	/** 开课老师 */
	public static final String ROLES_TEACHER = "T";
	/**
	 * Each flag string has a drawable constant beside it, and the arrays below must keep both at
	 * the same index.
	 */
	public static final int ROLES_IMAGES_TEACHER = R.drawable.role_teacher;
	/** 系部 */
	public static final String ROLES_DEAN = "D";
	public static final int ROLES_IMAGES_DEAN = R.drawable.role_dean;
	/** 管理员 */
	public static final String ROLES_ADMINISTRATOR = "A";
	public static final int ROLES_IMAGES_ADMINISTRATOR = R.drawable.role_administrator;
	/** 学部 */
	public static final String ROLES_CLASS = "C";
	public static final int ROLES_IMAGES_CLASS = R.drawable.role_class;
	/** 版主 */
	public static final String ROLES_MASTER = "M";
	public static final int ROLES_IMAGES_MASTER = R.drawable.role_master;
	/** 学委老师 */
	public static final String ROLES_MONITER = "MONITER";
	public static final int ROLES_IMAGES_MONITER = R.drawable.role_moniter;
	/** 小组 */
	public static final String ROLES_GROUP = "G";
	public static final int ROLES_IMAGES_GROUP = R.drawable.role_group;
	/** svip */
	public static final String ROLES_VIP = "V";
	public static final int ROLES_IMAGES_VIP = R.drawable.role_vip;
	/** 学生 */
	public static final String ROLES_STUDENT = "S";
	public static final int ROLES_IMAGES_STUDENT = R.drawable.role_vip_student;
	/** 体验会员 */
	public static final String ROLES_STUDENT_TRY = "Try";
	/** 会员 */
	public static final String ROLES_USER = "U";
	public static final int ROLES_IMAGES_USER = R.drawable.role_user;
	/** 超级管理员 */
	public static final String ROLES_SUPPER_ADMIN = "W";
	public static final int ROLES_IMAGES_SUPPER_ADMIN = R.drawable.role_super_admin;

	/**
	 * 角色标记
	 */
	private static String[] arrayRolesFlag = { ROLES_DEAN, ROLES_TEACHER, ROLES_GROUP,
			ROLES_CLASS, ROLES_ADMINISTRATOR, ROLES_MASTER, ROLES_VIP, ROLES_STUDENT, ROLES_USER,
			ROLES_SUPPER_ADMIN,ROLES_MONITER };
	/**
	 * 角色图片
	 */
	private static int[] arrayRolesImage = { ROLES_IMAGES_DEAN, ROLES_IMAGES_TEACHER,
			ROLES_IMAGES_GROUP, ROLES_IMAGES_CLASS, ROLES_IMAGES_ADMINISTRATOR,
			ROLES_IMAGES_MASTER, ROLES_IMAGES_VIP, ROLES_IMAGES_STUDENT, ROLES_IMAGES_USER,
			ROLES_IMAGES_SUPPER_ADMIN,ROLES_IMAGES_MONITER };

	/**
	 * 角色图片自定义个人信息用
	 */
	private static int[] arrayRolesImageBig = { ROLES_IMAGES_DEAN, ROLES_IMAGES_TEACHER,
			ROLES_IMAGES_GROUP, ROLES_IMAGES_CLASS, ROLES_IMAGES_ADMINISTRATOR,
			ROLES_IMAGES_MASTER, R.drawable.role_vip_big, ROLES_IMAGES_STUDENT, ROLES_IMAGES_USER,
			ROLES_IMAGES_SUPPER_ADMIN,ROLES_IMAGES_MONITER  };


	/**
	 * 设置角色图标
	 * 
	 * @param listRoles
	 *            角色列表
	 * @param ivRoles
	 *            角色图标
	 */
	public static void setRolesImage(Context context, List<String> listRoles, ImageView ivRoles, int position) {

		/** 角色级别显示 */
		if (listRoles.isEmpty()) {
			// An empty list shows the trial icon; a non-empty list with no known flag leaves the
			// image untouched.
			ivRoles.setImageResource(R.drawable.role_try_student);
			return;
		}
		int length = listRoles.size();
		boolean isRunning = true;
		int lengthRoles = arrayRolesFlag.length;
		// The outer loop walks the flags in priority order and the inner loop scans the user's
		// roles. Example: roles [U, D] match D at index 0 first, so the dean icon is set and
		// isRunning stops the outer loop.
		for (int j = 0; j < lengthRoles; j++) {
			if (!isRunning) {
				break;
			}
			for (int i = 0; i < length; i++) {
				if (arrayRolesFlag[j].equals(listRoles.get(i))) {

					int rolesImage = arrayRolesImage[j];
					ivRoles.setImageResource(rolesImage);
					isRunning = false;
					break;
				}
			}
		}
		
	}

	/**
	 * 获取角色图标标记
	 * 
	 * @param listRoles
	 *            角色列表
	 * @return 角色标记
	 */
	public static String getRolesImage(Context context, List<String> listRoles) {
		String strRoles = "";
		/** 角色级别显示 */
		if (listRoles == null || listRoles.isEmpty()) {
			// Null or empty lists give 'Try', and so does a list with no known flag, through the
			// assignment after each unmatched pass.
			strRoles = RoleUtil.ROLES_STUDENT_TRY;
			return strRoles;
		}
		int length = listRoles.size();
		boolean isRunning = true;

		int lengthRoles = arrayRolesFlag.length;
		for (int j = 0; j < lengthRoles; j++) {
			if (!isRunning) {
				break;
			}
			for (int i = 0; i < length; i++) {
				// Returns the highest-priority flag directly. Example: [S, V] returns V, because V
				// sits before S in arrayRolesFlag.
				if (arrayRolesFlag[j].equals(listRoles.get(i))) {
					strRoles = arrayRolesFlag[j];
					return strRoles;
				}
			}
			strRoles = RoleUtil.ROLES_STUDENT_TRY;
		}

		return strRoles;
	}

	/**
	 * 设置角色级别图片
	 * 
	 * @param strRole
	 *            角色级别
	 * @param ivRole
	 *            角色级别图片
	 */
	public static void setRolesImage(String strRole, ImageView ivRole) {

		setRolesImage(strRole, ivRole, false);
	}

	/**
	 * 设置角色级别图片
	 * 
	 * @param strRole
	 *            角色级别
	 * @param ivRole
	 *            角色级别图片
	 * @param isBig
	 *            是否显示大图
	 */
	public static void setRolesImage(String strRole, ImageView ivRole, boolean isBig) {

		int lengthRoles = arrayRolesFlag.length;
		// Empty or 'Try' roles get the trial icon before the lookup, since 'Try' has no slot in
		// the arrays.
		if (TextUtils.isEmpty(strRole) || strRole.equals(ROLES_STUDENT_TRY)) {
			ivRole.setImageResource(R.drawable.role_try_student);
			return;
		}
		for (int j = 0; j < lengthRoles; j++) {

			// Matching ignores case, so 'v' finds the VIP slot; an unknown role leaves the image
			// as it was. The large array differs from the normal one only in the VIP slot.
			if (arrayRolesFlag[j].equalsIgnoreCase(strRole)) {
				if (isBig) {
					ivRole.setImageResource(arrayRolesImageBig[j]);
				} else {
					ivRole.setImageResource(arrayRolesImage[j]);
				}
				break;
			}
		}
	}

	/**
	 * 设置用户信息，角色信息，等级信息
	 * 
	 * @param context
	 *            Context
	 * @param tvUser
	 *            用户信息
	 * @param user
	 *            用户昵称
	 * @param ivRole
	 *            角色信息
	 * @param role
	 *            角色级别
	 * @param ivLevel
	 *            等级信息
	 * @param level
	 *            等级信息
	 */
	public static void setUserRoleLevel(Context context, TextView tvUser, String user,
			ImageView ivRole, String role, ImageView ivLevel, int level) {
		// Turns an empty role into 'Try', so the equalsIgnoreCase calls below have a non-null
		// receiver.
		if (TextUtils.isEmpty(role) || role.equals(ROLES_STUDENT_TRY)) {
			role = ROLES_STUDENT_TRY;
		}
		int padding = 0;
		// Both branches use the same right padding; the VIP branch differs only in asking for the
		// large icon.
		if (role.equalsIgnoreCase(ROLES_VIP)) {
			padding = context.getResources().getDimensionPixelOffset(R.dimen.DIMEN_20PX);
			setRolesImage(role, ivRole, true);
		} else {
			padding = context.getResources().getDimensionPixelOffset(R.dimen.DIMEN_20PX);
			setRolesImage(role, ivRole);
		}
		tvUser.setPadding(0, 0, padding, 0);
		tvUser.setText(user);
		// The level number is passed to LevelUtil unchanged.
		LevelUtil.setLevelIcon(ivLevel, level);

		setSVIP(context);
	}

	public static void setSVIP(Context context) {
		// Reads the stored login roles and defaults to 'Try' when none was saved.
		String role = PreferencesUtil.getInstance(context).getValue(PreferencesUtil.LOGIN_USER_ROLES, ROLES_STUDENT_TRY);
		
		if (!role.equals(ROLES_VIP) && role.equals(ROLES_DEAN)) {

		}
	}

}
