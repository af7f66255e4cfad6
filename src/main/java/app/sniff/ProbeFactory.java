/*
 * Keeps one static map of probe registrations, keyed by name, which the static block fills once.
 * Each registration holds a class, an enabled flag and a priority. createProbes and runHealthCheck
 * first count registrations whose classes share a simple name and, if any are found, call
 * removeDuplicateProbes to drop all but one per class from the shared map. createProbes then
 * creates each enabled class with its no-argument constructor, in descending priority order, and
 * logs and skips any that fail. countEnabled and buildStatusReport only read the same map.
 */
package app.sniff;

import app.probes.CoedCherryProbe;
import app.probes.FacebookProbe;
import app.probes.NewsTvProbe;
import app.probes.VimeoProbe;
import app.probes.XshrProbe;
import app.probes.YouTubeProbe;
import app.probes.HotPornFileProbe;

import app.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 嗅探器工厂类，集中管理所有嗅探器的配置
 * 提供配置化的嗅探器管理方式
 * 
 * 优化功能：
 * - 自动清理重复的嗅探器配置
 * - 根据优先级决定保留哪个配置
 */
public abstract class ProbeFactory {
	
	/**
	 * 嗅探器注册信息
	 */
	public static class ProbeRegistration {
		/**
		 * Also used as the map key by register, and logged as the kept name when duplicates are
		 * cleaned.
		 */
		public String name;
		public Class probeClass;
		public boolean enabled;
		public int priority; // 优先级，数值越大优先级越高
		
		public ProbeRegistration(String name, Class probeClass, boolean enabled, int priority) {
			this.name = name;
			this.probeClass = probeClass;
			this.enabled = enabled;
			this.priority = priority;
		}
	}
	
	// 静态嗅探器注册表
	private static final Map<String, ProbeRegistration> probes = new HashMap<>();
	
	static {
		// 注册所有嗅探器
		// 系统会自动清理重复注册的配置
		
		register("Facebook", FacebookProbe.class, true, 100);
		
		// The priorities here are all distinct, so the creation order among them is fixed;
		// disabled entries stay registered and appear in the report but are never created.
		register("Stripchat", app.probes.StripchatProbe.class, true, 95);
		register("Vimeo", VimeoProbe.class, true, 90);
		register("YouTube", YouTubeProbe.class, false, 85); // 默认关闭
		
		register("NewsTv", NewsTvProbe.class, true, 80);
		
		register("PMonkey", app.probes.PMonkeyProbe.class, true, 75);
		register("Porn93", app.probes.Porn93Probe.class, true, 70);
		register("HotPornFile", HotPornFileProbe.class, true, 65);
		
		register("SexTop1", app.probes.SexTop1Probe.class, true, 60);
		register("Xshr", XshrProbe.class, true, 55);
		
		register("CoedCherry", CoedCherryProbe.class, false, 50); // 默认关闭
		register("Tastez", app.probes.TastezProbe.class, false, 45); // 默认关闭
	}
	
	/**
	 * 清理重复的嗅探器配置
	 * 根据优先级决定保留哪个配置，移除优先级较低的重复项
	 * @return 被移除的配置数量
	 */
	public static int removeDuplicateProbes() {
		// Maps a class simple name to the first registration seen for it; since entries are
		// visited highest priority first, that first one is the one kept.
		Map<String, ProbeRegistration> classToProbe = new HashMap<>();
		List<String> toRemove = new ArrayList<>();
		
		// 按优先级排序，确保高优先级的配置被保留
		List<Map.Entry<String, ProbeRegistration>> sortedEntries = new ArrayList<>(probes.entrySet());
		// Sorts by descending priority, so two names for one class with priorities 90 and 40 keep
		// the 90 entry; with equal priorities, whichever the HashMap yields first is kept.
		sortedEntries.sort((a, b) -> Integer.compare(b.getValue().priority, a.getValue().priority));
		
		int removedCount = 0;
		for (Map.Entry<String, ProbeRegistration> entry : sortedEntries) {
			// Duplicates are judged by simple name only, so classes in different packages with the
			// same simple name also count as duplicates.
			String className = entry.getValue().probeClass.getSimpleName();
			String configKey = entry.getKey();
			
			if (classToProbe.containsKey(className)) {
				// 发现重复，添加到移除列表
				toRemove.add(configKey);
				ProbeRegistration kept = classToProbe.get(className);
				Logger.info("🧹 清理重复嗅探器: " + className + 
						" (保留: " + kept.name + " 优先级:" + kept.priority +
						", 移除: " + configKey + " 优先级:" + entry.getValue().priority + ")");
				removedCount++;
			} else {
				classToProbe.put(className, entry.getValue());
			}
		}
		
		// 执行移除操作
		for (String configKey : toRemove) {
			// Only the extra names are removed; the kept registration stays under its own key.
			probes.remove(configKey);
		}
		
		if (removedCount > 0) {
			Logger.info("🧹 清理完成，移除了 " + removedCount + " 个重复的嗅探器配置");
		}
		
		// This equals what countDuplicateProbes returned just before, since both count every
		// registration past the first for each simple name.
		return removedCount;
	}
	
	/**
	 * 检测重复的嗅探器配置（不清理，仅用于检测）
	 * @return 重复的配置数量
	 */
	public static int countDuplicateProbes() {
		Map<String, String> classToName = new HashMap<>();
		int duplicateCount = 0;
		
		for (ProbeRegistration reg : probes.values()) {
			String className = reg.probeClass.getSimpleName();
			if (classToName.containsKey(className)) {
				// Counts each registration after the first for a simple name, so three names
				// sharing one class give 2.
				duplicateCount++;
			} else {
				classToName.put(className, reg.name);
			}
		}
		
		return duplicateCount;
	}
	
	/**
	 * 创建启用的嗅探器实例
	 * @return 列表
	 */
	public static List createProbes() {
		// 在创建嗅探器之前先清理重复配置
		Logger.info("开始创建嗅探器实例，先检查并清理重复配置...");
		// Cleaning before building means each class simple name is created at most once.
		int duplicateCount = countDuplicateProbes();
		if (duplicateCount > 0) {
			Logger.info("📊 发现 " + duplicateCount + " 个重复配置，自动清理...");
			int removed = removeDuplicateProbes();
			Logger.info("🧹 配置清理完成，移除了 " + removed + " 个重复项");
		}
		
		List list = new ArrayList();
		
		// 按优先级排序处理启用的嗅探器
		List<ProbeRegistration> enabledProbes = new ArrayList<>();
		// Disabled registrations are filtered out before sorting, so they never reach newInstance.
		for (ProbeRegistration reg : probes.values()) {
			if (reg.enabled) {
				enabledProbes.add(reg);
			}
		}
		
		// 按优先级降序排列（优先级数字越大越先执行）
		enabledProbes.sort((a, b) -> Integer.compare(b.priority, a.priority));
		
		for (ProbeRegistration reg : enabledProbes) {
			try {
				// Class.newInstance needs an accessible no-argument constructor; an exception from
				// it is caught below and only this probe is skipped.
				Object probe = reg.probeClass.newInstance();
				android.support.v4.media.session.b_2.a(probe);
				// 保留创建的实例
				list.add(probe);
				
				Logger.info("✅ 嗅探器已加载: " + reg.name + " (" + reg.probeClass.getSimpleName() + ", 优先级: " + reg.priority + ")");
				
				// 特别针对Facebook嗅探器的调试信息
				if ("Facebook".equals(reg.name)) {
					Logger.info("🔍 Facebook嗅探器详细信息:");
					new StringBuilder().append("   - 类名: ");
					// 读取详细信息在此失败
					throw null;
				}
				
			} catch (Exception e) {
				// A failure only logs and moves on to the next registration, so the returned list
				// can be shorter than countEnabled().
				Logger.info("❌ 嗅探器加载失败: " + reg.name + ", 错误: " + e.getMessage());
				e.printStackTrace();
			}
		}
		
		Logger.info("嗅探器工厂完成加载，总计: " + list.size() + " 个嗅探器");
		// Raw list of probe instances in descending priority order.
		return list;
	}
	
	/**
	 * 注册嗅探器
	 */
	private static void register(String name, Class probeClass, boolean enabled, int priority) {
		// A repeated name replaces the earlier registration, because the map is keyed by name; the
		// duplicates handled above are different names that share a class.
		probes.put(name, new ProbeRegistration(name, probeClass, enabled, priority));
	}
	
	/**
	 * 获取启用的嗅探器数量
	 */
	public static int countEnabled() {
		// Counts over the current map, so entries removed by cleanup no longer count.
		int count = 0;
		for (ProbeRegistration reg : probes.values()) {
			if (reg.enabled) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * 构建状态报告
	 */
	public static String buildStatusReport() {
		StringBuilder sb = new StringBuilder();
		sb.append("嗅探器工厂状态报告:\n");
		sb.append("总注册数: ").append(probes.size()).append("\n");
		sb.append("已启用数: ").append(countEnabled()).append("\n\n");
		
		// 按优先级降序显示
		List<ProbeRegistration> sortedProbes = new ArrayList<>(probes.values());
		sortedProbes.sort((a, b) -> Integer.compare(b.priority, a.priority));
		
		for (ProbeRegistration reg : sortedProbes) {
			// One line per registration, for example "- Alpha (AlphaProbe): 启用 (优先级: 90)".
			sb.append(String.format("- %s (%s): %s (优先级: %d)\n", 
				reg.name, 
				reg.probeClass.getSimpleName(),
				reg.enabled ? "启用" : "禁用",
				reg.priority
			));
		}
		
		return sb.toString();
	}
	
	/**
	 * 运行时健康检查
	 * 检查嗅探器配置的一致性
	 */
	public static void runHealthCheck() {
		Logger.info("=== 嗅探器系统健康检查开始 ===");
		
		// 检查重复注册并清理
		int duplicateCount = countDuplicateProbes();
		// This is the same count-then-clean step that createProbes runs, so either call leaves no
		// two registrations sharing a simple name.
		if (duplicateCount > 0) {
			Logger.info("📊 检测到 " + duplicateCount + " 个重复注册的嗅探器，开始自动清理...");
			int cleaned = removeDuplicateProbes();
			Logger.info("🧹 自动清理完成，移除了 " + cleaned + " 个重复配置");
		} else {
			Logger.info("✅ 未发现重复注册的嗅探器");
		}
		
		// 输出状态报告
		Logger.info(buildStatusReport());
		
		// 检查启用的嗅探器数量
		int enabledCount = countEnabled();
		// Warns when none are enabled or more than ten are; with the registrations above, 9 of 12
		// are enabled, which takes the final branch.
		if (enabledCount == 0) {
			Logger.info("⚠️ 警告：没有启用任何嗅探器");
		} else if (enabledCount > 10) {
			Logger.info("⚠️ 警告：启用的嗅探器过多(" + enabledCount + ")，可能影响性能");
		} else {
			Logger.info("✅ 嗅探器数量合理: " + enabledCount + " 个");
		}
		
		Logger.info("✅ 嗅探器系统健康检查完成（重复项已自动清理）");
		
		Logger.info("=== 嗅探器系统健康检查结束 ===");
	}
	
}
