/*
 * Response whose data payload wraps one TopicEntity inside TopicInfoBean, so readers reach it
 * through getData().getTopic().
 */
package com.cytavio.treehole.Bean;

public class TopicBean extends ResponseBase {

	private TopicInfoBean data;

	public TopicInfoBean getData() {
		return data;
	}


	public void setData(TopicInfoBean data) {
		this.data = data;
	}

	public class TopicInfoBean {

		private TopicEntity topic;

		public TopicEntity getTopic() {
			return topic;
		}


		public void setTopic(TopicEntity topic) {
			this.topic = topic;
		}
	}
}
