// { "framework": "Vue" }
new Vue({
  el: '#root',
  render: function (h) {
    var params = weex.config.params || {}
    return h('div', [h('text', '检测更新'), h('text', String(params['versionName'] || ''))])
  }
})
