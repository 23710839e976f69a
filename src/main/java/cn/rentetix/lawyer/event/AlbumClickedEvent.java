package cn.rentetix.lawyer.event;

/**
 * 头像选择弹窗中点击了相册
 */
public class AlbumClickedEvent {
}
