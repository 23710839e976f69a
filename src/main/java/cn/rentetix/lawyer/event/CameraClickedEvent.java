package cn.rentetix.lawyer.event;

/**
 * 头像选择弹窗中点击了拍照
 */
public class CameraClickedEvent {
}
