package com.solbenix.cshcar.utils.task;

/**
 * 更新的回调函数
 * 
 */
public interface OnCheckChangedListener {
	     /**
	      * 更新失败以后要执行的方法
	      * 
	      */
         void updateFailure();
         /**
          * 不更新版本了！要执行的操作方法
          */
         void NotUpdate();
         
         /**
          * 更新成功后要执行的方法
          */
         void updateSuccess();
}
