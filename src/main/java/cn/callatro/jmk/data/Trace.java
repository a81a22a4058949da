package cn.callatro.jmk.data;

/**
 * 用于维修记录详细信息
 * 
 *
 */
public class Trace {

	public String message;
	public String candidatePost;
	public String time;
	public String status;
	public String candidateName;
	public String candidatePhone;
	public String avatar;

	/**
	 * Takes the seven values in the order the fields are declared.
	 */
	public Trace(String message, String candidatePost, String time,
			String status, String candidateName, String candidatePhone,
			String avatar) {
		this.message = message;
		this.candidatePost = candidatePost;
		this.time = time;
		this.status = status;
		this.candidateName = candidateName;
		this.candidatePhone = candidatePhone;
		this.avatar = avatar;
	}
}
